/*
 * Records Bugsnag breadcrumbs, the trail of events attached to later error reports, for plain
 * messages, navigation and connection attempts. Plain messages carry an empty metadata map.
 * Navigation and connection breadcrumbs use a fixed short message and put their details under
 * metadata keys.
 */
package com.cyderel.bullguardvpn.general.components

import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.valtavo.network.general.entities.OpenVPNServer

object BreadcrumbLogger {

    fun leaveBreadcrumb(message: String, type: BreadcrumbType) {
        Bugsnag.leaveBreadcrumb(message, type, emptyMap())
    }

    fun leaveNavigationBreadcrumb(from: String, to: String) {
        val navigationMetadata = mapOf(
            "from" to from,
            "to" to to
        )
        Bugsnag.leaveBreadcrumb("Navigation", BreadcrumbType.NAVIGATION, navigationMetadata)
    }

    fun leaveConnectionBreadcrumb(
        server: OpenVPNServer,
        connectionSource: String
    ) {
        // These keys match the labels in ApplicationLogger.logConnectionAttempt, so the breadcrumb
        // and the text log show the same four details.
        val connectionMetadata = mapOf(
            "Source" to connectionSource,
            "Server name" to server.serverName,
            "Server IP" to server.serverIP,
            "Server protocol" to server.protocol.name
        )
        val message = "Establishing connection"
        Bugsnag.leaveBreadcrumb(message, BreadcrumbType.STATE, connectionMetadata)
    }
}
