/*
 * Builds an OpenVPN server that also carries its location from a server connection entry, copying
 * its name and IP and mapping its protocol value to an OpenVPN protocol.
 */
package com.cyderel.bullguardvpn.connection.servers

import com.valtavo.network.general.entities.OpenVPNConnectionProtocol
import com.valtavo.network.general.entities.OpenVPNServer
import bridavex.com.clientapisdk.servers.entities.Connection
import bridavex.com.clientapisdk.servers.entities.Location
import bridavex.com.clientapisdk.servers.entities.ServerBundle

/**
 * An OpenVPN server together with its geographic location.
 */
class LocatedServer(val location: Location, serverName: String,
                    serverIP: String, protocol: OpenVPNConnectionProtocol) :
        OpenVPNServer(serverName, serverIP, protocol) {

    companion object Factory {

        /**
         * The location is kept on the server so that the selector can group servers by it when it
         * looks for the nearest one.
         */
        fun create(connection: Connection): LocatedServer {
            val ip = connection.ip
            val name = connection.name
            val location = connection.location
            val protocol = resolveProtocol(connection)
            return LocatedServer(location, name, ip, protocol)
        }

        private fun resolveProtocol(connection: Connection): OpenVPNConnectionProtocol {
            // Only an exact match with the UDP identifier yields UDP; any other value, including
            // an unrecognized one, becomes TCP.
            return if (connection.protocol == ServerBundle.Protocol.UDP.identifier) {
                OpenVPNConnectionProtocol.UDP
            } else {
                OpenVPNConnectionProtocol.TCP
            }
        }
    }
}
