/*
 * Backs the settings screen, with methods bound to views that read and write Preferences, log each
 * navigation, and open fragments, web pages, email or the store page. Wi-fi and cellular
 * auto-connect each have a preference and a LiveData mirror that are written together.
 * scheduleAutoConnectJobs keeps one scheduled job in step with both flags, but only while a user
 * exists. Turning a flag on needs VPN permission first; without it the flag is held off and
 * MainActivity shows a dialog. Logging out returns to authentication, posts a sign-out event and
 * resets preferences.
 */
package com.cyderel.bullguardvpn.settings.storage

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.login.fragments.LoginFragment
import com.cyderel.bullguardvpn.authentication.signup.SignUpFragment
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.utilities.TrackingUrls
import com.cyderel.bullguardvpn.general.utilities.extensions.isVpnPermissionGranted
import com.cyderel.bullguardvpn.general.utilities.extensions.logInfo
import com.cyderel.bullguardvpn.general.utilities.extensions.openUrl
import com.cyderel.bullguardvpn.general.utilities.extensions.returnToAuthentication
import com.cyderel.bullguardvpn.general.utilities.extensions.sendEmail
import com.cyderel.bullguardvpn.general.utilities.extensions.showFragment
import com.cyderel.bullguardvpn.jobs.AutoConnectScheduler
import com.cyderel.bullguardvpn.settings.fragments.ActivityLogFragment
import com.cyderel.bullguardvpn.settings.fragments.AutoConnectSetupFragment
import com.cyderel.bullguardvpn.shop.ui.ShopFragment
import com.cyderel.bullguardvpn.user.events.UserSignedOutEvent
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.cyderel.bullguardvpn.user.entities.User
import org.greenrobot.eventbus.EventBus

class SettingsViewModel(
    private val logger: Logger,
    private val eventBus: EventBus,
    private val preferences: Preferences,
    private val userRepository: UserRepository,
    private val autoConnectJobManager: AutoConnectScheduler
) : ViewModel() {

    val user: LiveData<User> = userRepository.observeUser()

    fun getWifiAutoConnect(): LiveData<Boolean> {
        return wifiAutoConnect
    }

    fun getCellularAutoConnect(): LiveData<Boolean> {
        return cellularAutoConnect
    }

    /**
     * Declared below the getters but initialised with the class, so both LiveData start from the
     * stored preference values.
     */
    private val wifiAutoConnect = MutableLiveData<Boolean>().apply {
        value = preferences.isAutoConnectWifi
    }

    private val cellularAutoConnect = MutableLiveData<Boolean>().apply {
        value = preferences.isAutoConnectCellular
    }

    /**
     * Called after the preference has been written, so the check of both flags sees the new value.
     * For example, turning wi-fi off while cellular is on leaves the job in place. Nothing is
     * scheduled or cancelled when no user is stored.
     */
    private fun scheduleAutoConnectJobs(isOn: Boolean) {
        val hasUser = userRepository.hasUser()
        if (hasUser) {
            if (isOn) {
                autoConnectJobManager.scheduleAutoConnect()
            } else if (!preferences.isAutoConnectWifi && !preferences.isAutoConnectCellular) {
                // One job serves both networks, so it stays while the other one has auto connect
                autoConnectJobManager.cancelAutoConnection()
            }
        }
    }

    /**
     * The view's context must be a MainActivity for the permission branch. Example: isOn true
     * without permission sets the flag to false at once, and sets it to true only when the dialog
     * callback runs. That callback writes the flag and the LiveData but does not call
     * scheduleAutoConnectJobs.
     */
    fun toggleWifiAutoConnect(isOn: Boolean, view: View) {
        // Writes the preference and the LiveData in one step, so the switch and storage hold the
        // same value.
        val toggleAutoConnect = { toggle: Boolean ->
            preferences.isAutoConnectWifi = toggle
            wifiAutoConnect.value = toggle
        }

        val updateAutoConnect = {
            Bugsnag.leaveBreadcrumb(
                "Auto connect wifi",
                BreadcrumbType.USER,
                mapOf("toggle" to isOn.toString())
            )
            logInfo("Toggling auto connect wifi to $isOn")

            toggleAutoConnect.invoke(isOn)
            scheduleAutoConnectJobs(isOn)
        }

        // Turning it off needs no VPN permission
        if (!isOn || isVpnPermissionGranted(view.context)) {
            updateAutoConnect.invoke()
        } else {
            // Stay off until the VPN permission has been granted
            toggleAutoConnect.invoke(false)
            (view.context as MainActivity).showVpnPermissionDialog {
                toggleAutoConnect.invoke(true)
            }
        }
    }

    /**
     * Same flow as toggleWifiAutoConnect, applied to the cellular preference and LiveData.
     */
    fun toggleCellularAutoConnect(isOn: Boolean, view: View) {
        val toggleAutoConnect = { toggle: Boolean ->
            preferences.isAutoConnectCellular = toggle
            cellularAutoConnect.value = toggle
        }

        val updateAutoConnect = {
            Bugsnag.leaveBreadcrumb(
                "Auto connect cellular",
                BreadcrumbType.USER,
                mapOf("toggle" to isOn.toString())
            )
            logInfo("Toggling auto connect cellular to $isOn")

            toggleAutoConnect.invoke(isOn)
            scheduleAutoConnectJobs(isOn)
        }

        // Turning it off needs no VPN permission
        if (!isOn || isVpnPermissionGranted(view.context)) {
            updateAutoConnect.invoke()
        } else {
            // Stay off until the VPN permission has been granted
            toggleAutoConnect.invoke(false)
            (view.context as MainActivity).showVpnPermissionDialog {
                toggleAutoConnect.invoke(true)
            }

        }

    }

    /**
     * True when the repository holds a user, which is the same check scheduleAutoConnectJobs uses.
     */
    fun isLoggedIn(): Boolean = userRepository.hasUser()

    fun getAppVersion(): String = "1.4.9"

    fun openShop(view: View) {
        logger.logNavigation("Settings", "Shop")
        showFragment(view.context, ShopFragment(), true)
    }

    fun openSignUp(view: View) {
        logger.logNavigation("Settings", "Sign up")
        // Sign-up and login pass false to showFragment, where the other screens opened here pass
        // true.
        showFragment(view.context, SignUpFragment(), false)
    }

    fun openLogin(view: View) {
        logger.logNavigation("Settings", "Login")
        showFragment(view.context, LoginFragment(), false)
    }

    fun setTcpEnabled(enabled: Boolean, view: View) {
        // Writes the preference directly; no LiveData mirrors this setting, so readers call
        // isTcpEnabled.
        preferences.isTCPEnabled = enabled
    }

    fun isTcpEnabled(): Boolean {
        return preferences.isTCPEnabled
    }

    fun openAutoConnectSetup(view: View) {
        logger.logNavigation("Settings", "Auto connect setup")
        showFragment(view.context, AutoConnectSetupFragment(), true)
    }

    fun openAccountPage(view: View) {
        logger.logNavigation("Settings", "Web browser")
        // Falls back to a fixed string when there is no user or no email, so a tracking URL is
        // still built.
        val email = userRepository.getUser()?.email ?: "[emailaddress]"
        val url = TrackingUrls.getSupportTrackingUrl(
            locale = view.context.getString(R.string.app_locale),
            email = email
        )
        openUrl(view.context, url)
    }

    fun contactSupport(view: View) {
        logger.logNavigation("Settings", "Email App")
        sendEmail(view.context, view.context.getString(R.string.email_feedback_subject))
    }

    fun openActivityLog(view: View) {
        logger.logNavigation("Settings", "Activity log")
        showFragment(view.context, ActivityLogFragment(), true)
    }

    fun logOut(view: View) {
        // Navigation runs first, then the event is posted for listeners, and preferences are reset
        // last.
        returnToAuthentication(view.context)
        eventBus.post(UserSignedOutEvent())
        preferences.reset()
    }

    fun openPrivacyPolicy(view: View) {
        logger.logNavigation("Settings", "Web browser")
        val url = view.context.getString(R.string.all_privacy_policy_url)
        openUrl(view.context, url)
    }

    fun openTermsOfService(view: View) {
        logger.logNavigation("Settings", "Web browser")
        val url = view.context.getString(R.string.all_terms_of_service_url)
        openUrl(view.context, url)
    }

    fun openPlayStore(view: View) {
        logger.logNavigation("Settings", "Playstore")
        // Opens the store listing through the same URL helper used for the web pages.
        openUrl(view.context, "https://play.google.com/store/apps/details?id=com.cyderel.bullguardvpn")
    }

}
