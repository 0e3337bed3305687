/*
 * Runs as a background job that starts a VPN connection when the device's active network is a kind
 * the user allowed auto connect for. onRunJob stops early when no user is stored, picks a label
 * from the Wi-Fi check first and the cellular check second, chooses TCP or UDP from preferences,
 * builds a configuration through ServerSelector, connects through the injected OpenVPNManager and
 * logs the chosen server with the label.
 */
package com.cyderel.bullguardvpn.jobs

import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.cyderel.bullguardvpn.connection.servers.ServerSelector
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.utilities.extensions.isVpnPermissionGranted
import com.cyderel.bullguardvpn.user.entities.User
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.SimpleJobService
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol
import com.valtavo.network.vpn.connection.OpenVPNManager
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Job used for the auto connectivity workflow.
 */
class AutoConnectJob : SimpleJobService(), KoinComponent {

    private val logger: Logger by inject()
    private val preferences: Preferences by inject()
    private val vpnManager: OpenVPNManager by inject()
    private val userRepository: UserRepository by inject()

    override fun onRunJob(job: JobParameters?): Int {
        when {
            !userRepository.hasUser() -> {
                return 0
            }
        }

        val connectionLabel: String
        val user = userRepository.getUser()
        // The auto connect country is used when set; the quick connect country is used only when
        // it is null.
        val country = user.autoConnectCountry ?: user.quickConnectCountry

        // Wi-Fi is checked first, so when both checks would pass the Wi-Fi label wins; both checks
        // also need an unexpired account, granted VPN permission and the matching preference
        // switched on.
        when {
            isWifiAutoConnectable(user) -> connectionLabel = "AUTO CONNECT WIFI"
            isCellularAutoConnectable(user) -> connectionLabel = "AUTO CONNECT CELLULAR"
            else -> {
                // No auto connect scenario is possible.
                return 0
            }
        }

        val protocol = if (preferences.isTCPEnabled) {
            OpenVPNConnectionProtocol.TCP
        } else {
            OpenVPNConnectionProtocol.UDP
        }

        val configuration = ServerSelector(country, connectionLabel).createConfiguration(user, protocol)
        vpnManager.connect(configuration)
        logger.logConnection(configuration.server, connectionLabel)

        // job was performed successfully
        return 0
    }

    /**
     * The ?. call yields null when there is no current connection, and null == false is false, so
     * this passes only when a connection object exists and reports itself inactive.
     */
    private fun isWifiAutoConnectable(user: User): Boolean =
        isWifiConnected() && !user.isAccountExpired() && isVpnPermissionGranted(this) && preferences.isAutoConnectWifi
                && vpnManager.currentConnection?.isActive == false

    private fun isCellularAutoConnectable(user: User): Boolean =
        isCellularConnected() && !user.isAccountExpired() && isVpnPermissionGranted(this) && preferences.isAutoConnectCellular
                && vpnManager.currentConnection?.isActive == false

    /**
     * Yields false when the connectivity service or the active network is missing; otherwise only
     * the active network's type is compared.
     */
    private fun isWifiConnected(): Boolean =
        ContextCompat.getSystemService(this, ConnectivityManager::class.java)
            ?.activeNetworkInfo?.let { it.type == ConnectivityManager.TYPE_WIFI } ?: false

    private fun isCellularConnected(): Boolean =
        ContextCompat.getSystemService(this, ConnectivityManager::class.java)
            ?.activeNetworkInfo?.let { it.type == ConnectivityManager.TYPE_MOBILE } ?: false
}
