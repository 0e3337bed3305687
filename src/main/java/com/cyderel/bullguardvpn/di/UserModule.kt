package com.cyderel.bullguardvpn.di

import bridavex.com.clientapisdk.general.extensions.TokensExtension
import bridavex.com.clientapisdk.user.managers.UserManager
import com.cyderel.bullguardvpn.expiry.interceptors.ProductExpiryInterceptor
import com.cyderel.bullguardvpn.shop.viewmodels.ShopViewModel
import com.cyderel.bullguardvpn.user.subscribers.UserEventSubscriber
import org.koin.dsl.module

// User services (their expiry is stored by ProductExpiryInterceptor), the user event subscriber and the shop
val userModule = module {

    single { UserManager(ProductExpiryInterceptor(get(), get()), get<TokensExtension>()) }

    single { UserEventSubscriber(get(), get(), get(), get(), get(), get(), get()) }

    factory { ShopViewModel(get(), get(), get(), get()) }
}
