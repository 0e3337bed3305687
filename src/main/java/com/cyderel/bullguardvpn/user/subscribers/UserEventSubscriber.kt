/*
 * An EventBus subscriber that handles sign-out and login on background threads. On sign-out it
 * disconnects the VPN, deletes the stored user and app tokens, and cancels the user-services sync
 * job, the server-bundle sync job and the auto-connect job. On login it schedules auto-connect
 * only when the Wi-Fi or the cellular auto-connect preference is on.
 */
package com.cyderel.bullguardvpn.user.subscribers

import com.bugsnag.android.BreadcrumbType
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.jobs.AutoConnectScheduler
import com.cyderel.bullguardvpn.jobs.SyncJobScheduler
import com.cyderel.bullguardvpn.tokens.TokenDao
import com.cyderel.bullguardvpn.user.dao.UserDao
import com.cyderel.bullguardvpn.user.events.UserLoggedInEvent
import com.cyderel.bullguardvpn.user.events.UserSignedOutEvent
import com.valtavo.network.vpn.connection.OpenVPNManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserEventSubscriber(
    private val logger: Logger,
    private val userDao: UserDao,
    private val preferences: Preferences,
    private val vpnManager: OpenVPNManager,
    private val appTokensDao: TokenDao,
    private val autoConnectJobManager: AutoConnectScheduler,
    private val synchronizationJobManager: SyncJobScheduler
) {

    /**
     * ASYNC mode runs this handler on a separate background thread, so the database deletes here
     * never block the thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onUserSignedOutEvent(event: UserSignedOutEvent) {
        logger.logMessage("User was logged out", BreadcrumbType.USER)
        vpnManager.disconnect()
        userDao.deleteAll()
        appTokensDao.deleteAll()
        synchronizationJobManager.cancelUserServicesSync()
        synchronizationJobManager.cancelServerBundlesSync()
        autoConnectJobManager.cancelAutoConnection()
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onUserLoggedInEvent(event: UserLoggedInEvent) {
        // When both preferences are off, nothing is scheduled and any existing schedule is left
        // untouched.
        if (preferences.isAutoConnectWifi || preferences.isAutoConnectCellular) {
            autoConnectJobManager.scheduleAutoConnect()
        }
    }
}
