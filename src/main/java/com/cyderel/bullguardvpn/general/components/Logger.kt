/*
 * Single entry point for app logging. Each event goes both to ApplicationLogger for the text log
 * and to BreadcrumbLogger for Bugsnag. Each method writes the log line first and then leaves the
 * breadcrumb.
 */
package com.cyderel.bullguardvpn.general.components

import com.bugsnag.android.BreadcrumbType
import com.valtavo.network.general.entities.OpenVPNServer

class Logger(private val applicationLogger: ApplicationLogger) {

    /**
     * Writes the environment lines before the launch message, so each launch's log opens with
     * version and device details.
     */
    fun logAppLaunch() {
        applicationLogger.logEnvironment()
        logMessage("Application was launched")
    }

    /**
     * When no level is given, the breadcrumb is filed as MANUAL; MainActivity passes USER for VPN
     * permission outcomes.
     */
    fun logMessage(message: String, level: BreadcrumbType = BreadcrumbType.MANUAL) {
        applicationLogger.log(message)
        BreadcrumbLogger.leaveBreadcrumb(message, level)
    }

    fun logNavigation(from: String, to: String) {
        applicationLogger.log("Performing navigation from $from to $to")
        BreadcrumbLogger.leaveNavigationBreadcrumb(from, to)
    }

    fun logConnection(server: OpenVPNServer, connectionSource: String) {
        applicationLogger.logConnectionAttempt(server, connectionSource)
        BreadcrumbLogger.leaveConnectionBreadcrumb(server, connectionSource)
    }
}
