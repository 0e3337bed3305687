package com.cyderel.bullguardvpn.di

import androidx.test.espresso.idling.CountingIdlingResource
import bridavex.com.clientapisdk.authentication.managers.AuthenticationManager
import bridavex.com.clientapisdk.general.entities.Configuration
import bridavex.com.clientapisdk.general.extensions.ConfigurationExtension
import bridavex.com.clientapisdk.general.extensions.TokensExtension
import bridavex.com.clientapisdk.ip.managers.IpManager
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.expiration.ExpirationViewModel
import com.cyderel.bullguardvpn.general.sync.DataSynchronizer
import com.cyderel.bullguardvpn.settings.storage.SettingsViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// Shared services, the backend configuration (res/values/config.xml) and the SDK managers
val generalModule = module {

    single { EventBus.getDefault() }

    single { Preferences(androidContext()) }

    single { CountingIdlingResource("Animations") }

    single { DataSynchronizer(get(), get(), get(), get(), get(), get()) }

    factory { ExpirationViewModel(get(), get(), get(), get(), get(), get(), get()) }

    factory { SettingsViewModel(get(), get(), get(), get(), get()) }

    single {
        Configuration(
            androidContext().getString(R.string.config_base_auth_url),
            androidContext().getString(R.string.config_base_api_url),
            androidContext().getString(R.string.config_identity_token)
        )
    }

    single { IpManager(ConfigurationExtension(get()), get<TokensExtension>()) }

    single { AuthenticationManager(ConfigurationExtension(get()), get<TokensExtension>()) }
}
