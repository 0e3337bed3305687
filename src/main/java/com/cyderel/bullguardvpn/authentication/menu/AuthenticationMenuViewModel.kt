/*
 * Connects the three buttons of the authentication menu to their screens. Each handler logs a
 * navigation step under the "Authentication" source, then calls showFragment with the clicked
 * view's context.
 */
package com.cyderel.bullguardvpn.authentication.menu

import android.view.View
import androidx.lifecycle.ViewModel
import com.cyderel.bullguardvpn.authentication.login.fragments.LoginFragment
import com.cyderel.bullguardvpn.authentication.signup.SignUpFragment
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.utilities.extensions.showFragment
import com.cyderel.bullguardvpn.settings.fragments.SettingsFragment

class AuthenticationMenuViewModel(private val logger: Logger) : ViewModel() {
    fun onLoginClicked(view: View) {
        logger.logNavigation("Authentication", "Login")
        // A new fragment instance is built on every click.
        showFragment(view.context, LoginFragment(), false)
    }

    fun onSignUpClicked(view: View) {
        logger.logNavigation("Authentication", "Sign up")
        showFragment(view.context, SignUpFragment(), false)
    }

    fun onSettingsClicked(view: View) {
        logger.logNavigation("Authentication", "Settings")
        showFragment(view.context, SettingsFragment(), false)
    }
}
