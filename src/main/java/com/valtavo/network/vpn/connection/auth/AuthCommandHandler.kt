package com.valtavo.network.vpn.connection.auth

import com.valtavo.network.VpnProfile
import com.valtavo.network.general.entities.OpenVPNConnectionStatus
import com.valtavo.network.general.status.connection.ConnectionStatusDispatcher

class AuthCommandHandler(
    private val profile: VpnProfile
) : CommandHandler {

    override fun handle(command: String): Array<String> {
        // The requested credential type is the text between the first pair of single quotes
        val start = command.indexOf('\'') + 1
        // With no quote in the command (e.g. "Auth-Token:<t>"), end is -1 and the type is empty.
        val end = command.indexOf('\'', start)
        val type = if (end < 0) "" else command.substring(start, end)

        return when {
            // Checked before the type branches so a failure report never gets credentials back;
            // HTTP Proxy requests count as failures.
            command.startsWith("Verification Failed") || type == "HTTP Proxy" -> {
                ConnectionStatusDispatcher.dispatchStatus(OpenVPNConnectionStatus.AUTH_FAILED)
                emptyArray()
            }

            command.startsWith("Auth-Token:") -> emptyArray()

            type == "Private Key" -> arrayOf(
                "password 'Private Key' ${VpnProfile.quote(profile.privateKey)}\n"
            )

            type == "Auth" -> {
                val username = VpnProfile.quote(profile.username)
                val password = VpnProfile.quote(profile.password)
                // One newline-ended line per reply, username before password.
                arrayOf(
                    "username 'Auth' $username\n",
                    "password 'Auth' $password\n"
                )
            }

            else -> emptyArray()
        }
    }
}
