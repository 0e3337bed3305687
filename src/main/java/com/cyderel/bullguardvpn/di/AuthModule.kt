/*
 * Registers Koin factories for the authentication view models and the controller they use,
 * resolving every constructor argument with get(). Because all four are factories, each login or
 * sign-up view model gets its own newly built controller.
 */
package com.cyderel.bullguardvpn.di

import com.cyderel.bullguardvpn.authentication.controller.AuthenticationController
import com.cyderel.bullguardvpn.authentication.viewmodel.LoginViewModel
import com.cyderel.bullguardvpn.authentication.menu.AuthenticationMenuViewModel
import com.cyderel.bullguardvpn.authentication.signup.viewmodel.SignUpViewModel
import org.koin.dsl.module

// Factories for the authentication screens and their shared controller
val authModule = module {

    factory { AuthenticationMenuViewModel(
        logger = get()
    ) }

    factory { LoginViewModel(
        authenticationController = get(),
        logger = get()
    ) }

    factory { SignUpViewModel(
        authenticationController = get(),
        logger = get()
    ) }

    // Resolution fails if any of these seven collaborators is not registered in the Koin graph,
    // which happens when a login or sign-up view model is requested.
    factory { AuthenticationController(
        eventBus = get(),
        ipManager = get(),
        userManager = get(),
        userRepository = get(),
        countriesRepository = get(),
        serverBundlesManager = get(),
        authenticationManager = get()
    ) }
}
