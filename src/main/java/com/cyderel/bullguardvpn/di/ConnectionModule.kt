/*
 * Registers Koin definitions for the VPN connection layer: one OpenVPNManager kept for the whole
 * container, plus view models built fresh on each request from dependencies resolved with get().
 */
package com.cyderel.bullguardvpn.di

import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel
import com.cyderel.bullguardvpn.settings.storage.AutoConnectViewModel
import com.valtavo.network.vpn.connection.OpenVPNManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// The VPN manager is shared; the view models are created per request
val connectionModule = module {

    single {
        // androidContext() resolves only when Koin was started with an Android context; otherwise
        // creating the manager throws.
        OpenVPNManager(androidContext())
    }

    factory { AutoConnectViewModel(
        userRepository = get(),
        logger = get()
    ) }

    factory { ConnectionViewModel(
        logger = get(),
        ipManager = get(),
        vpnManager = get(),
        preferences = get(),
        userRepository = get(),
        countryRepository = get()
    ) }
}
