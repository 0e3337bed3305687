/*
 * Writes plain text log lines through an SLF4J logger. It can log a single message, the app
 * version and build with the Android release and API level, or a block of connection details.
 * Logger calls it alongside BreadcrumbLogger, so each event reaches both the text log and Bugsnag.
 */
package com.cyderel.bullguardvpn.general.components

import android.os.Build
import com.valtavo.network.general.entities.OpenVPNServer
import org.slf4j.Logger

/**
 * Constant values printed by logEnvironment; they are not read from the installed package.
 */
private const val APP_VERSION = "1.4.9"
private const val APP_BUILD = 16

class ApplicationLogger(private val logger: Logger) {

    fun log(message: String) {
        logger.info(message)
    }

    fun logEnvironment() {
        logger.info(
            String.format(
                "CydeRel Android App - %s (%d)",
                APP_VERSION,
                APP_BUILD
            )
        )

        logger.info(
            String.format(
                "Android version - %s (API %d)",
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT
            )
        )
    }

    /**
     * Each detail goes out as its own info line, so one attempt produces five lines.
     */
    fun logConnectionAttempt(
        server: OpenVPNServer,
        connectionSource: String
    ) {
        logger.apply {
            info("Connection Attempt")
            info("Source: $connectionSource")
            info("Server name: ${server.serverName}")
            info("Server IP: ${server.serverIP}")
            info("Server protocol: ${server.protocol}")
        }
    }
}
