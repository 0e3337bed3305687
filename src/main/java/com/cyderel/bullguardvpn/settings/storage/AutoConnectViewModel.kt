/*
 * Backs the auto-connect country screen. It exposes the stored user as LiveData for the layout and
 * clears the chosen country by writing null through the repository. It also logs the navigation
 * and then opens the country picker, passing true to showFragment.
 */
package com.cyderel.bullguardvpn.settings.storage

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.utilities.extensions.showFragment
import com.cyderel.bullguardvpn.settings.fragments.AutoConnectCountryPickerFragment
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.cyderel.bullguardvpn.user.entities.User

class AutoConnectViewModel(
    private val logger: Logger,
    private val userRepository: UserRepository
) : ViewModel() {

    val user: LiveData<User> = userRepository.observeUser()

    fun clearAutoConnectCountry() {
        userRepository.setAutoConnectCountry(null)
    }

    fun openAutoConnectSetup(view: View) {
        logger.logNavigation("Auto connect setup", "Auto connect countries")
        showFragment(view.context, AutoConnectCountryPickerFragment(), true)
    }
}
