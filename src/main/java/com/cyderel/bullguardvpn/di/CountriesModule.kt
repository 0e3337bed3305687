package com.cyderel.bullguardvpn.di

import bridavex.com.clientapisdk.general.extensions.TokensExtension
import bridavex.com.clientapisdk.servers.managers.ServerBundlesManager
import com.cyderel.bullguardvpn.expiry.interceptors.PlanExpiryInterceptor
import org.koin.dsl.module

// Server bundles; their responses carry the bundles expiry that PlanExpiryInterceptor stores
val countriesModule = module {

    single { ServerBundlesManager(PlanExpiryInterceptor(get(), get()), get<TokensExtension>()) }
}
