package com.cyderel.bullguardvpn.connection.servers

import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.user.entities.User
import com.valtavo.network.config.OpenVPNConnectionConfiguration
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol
import com.valtavo.network.general.entities.OpenVPNConnectionStatus
import com.valtavo.network.general.entities.OpenVPNServer
import bridavex.com.clientapisdk.servers.entities.Location
import java.util.Random

/**
 * Provides helper methods that generate a {@link #OpenVPNConnectionConfiguration} object used to connect to a server
 * of the {@link #country}. If the user's location is known, a server nearest to it is selected, otherwise a random one.
 */
class ServerSelector(private val country: Country?, val source: String) {

    /**
     * START shares the connected icon. Every status in this list resolves to one of four
     * notification drawables.
     */
    private val statusIcons: List<Pair<OpenVPNConnectionStatus, Int>> = listOf(
            Pair(OpenVPNConnectionStatus.START, R.drawable.vpn_notification_connected),
            Pair(OpenVPNConnectionStatus.CONNECTED, R.drawable.vpn_notification_connected),
            Pair(OpenVPNConnectionStatus.NO_NETWORK, R.drawable.vpn_notification_disconnected),
            Pair(OpenVPNConnectionStatus.AUTH_FAILED, R.drawable.vpn_notification_disconnected),
            Pair(OpenVPNConnectionStatus.NOT_CONNECTED, R.drawable.vpn_notification_disconnected),
            Pair(OpenVPNConnectionStatus.CONNECTING_SERVER_REPLIED, R.drawable.vpn_notification_server_replied),
            Pair(OpenVPNConnectionStatus.CONNECTING_NO_SERVER_REPLY_YET, R.drawable.vpn_notification_connecting_to_server))

    /**
     * Informs whether the country is missing.
     */
    fun isCountryUnset() = country == null

    /**
     * Creates a new VPN connection configuration using one of the country's servers. The server nearest to the
     * user's location is used if the location is valid, otherwise a random server is selected.
     *
     * @param user the current user details
     * @param protocol the preferred connection protocol. It is ignored if no server of the country supports it.
     */
    fun createConfiguration(user: User, protocol: OpenVPNConnectionProtocol): OpenVPNConnectionConfiguration {
        val location = user.location
        val server = if (location.isInvalid())
            pickRandomServer(protocol) else
            findNearestServer(location, protocol)
        // A country with no servers leaves server null here, so callers must pass a country that
        // has servers. A server with no protocol set connects over UDP.
        return OpenVPNConnectionConfiguration(server!!.serverName,
                source, user.username, user.password, server.serverIP,
                server.protocol ?: OpenVPNConnectionProtocol.UDP, statusIcons)
    }

    /**
     * Picks a random server from the current country's server list.
     *
     * @param protocol the connection protocol
     * @return a random server using the given protocol, or any server if none uses it
     */
    private fun pickRandomServer(protocol: OpenVPNConnectionProtocol): LocatedServer? {
        // If the country is null this yields null. If the country has an empty server list,
        // pickRandomEntry throws.
        return filterServersByProtocol(protocol)?.pickRandomEntry()
    }

    /**
     * Finds the location nearest to the user's current location and picks a random server there.
     *
     * @param location the location where the user is connecting
     * @param protocol the connection protocol
     * @return a server nearest to the current user's location
     */
    private fun findNearestServer(location: Location, protocol: OpenVPNConnectionProtocol): OpenVPNServer? {
        val latitude = location.latitude.toDouble()
        val longitude = location.longitude.toDouble()
        val groupedServers = filterServersByProtocol(protocol)?.groupBy { it.location }
        // distanceBetween writes the distance in metres into results[0]. Grouping first means each
        // distinct location is measured once, not once per server. An empty map gives a null key,
        // and then no server.
        val nearestLocation = groupedServers?.keys?.minByOrNull {
            val results = FloatArray(1)
            android.location.Location.distanceBetween(latitude, longitude, it.latitude.toDouble(), it.longitude.toDouble(), results)
            results.first()
        }
        // Servers that share the nearest location are picked evenly, which spreads users across
        // them.
        return groupedServers?.get(nearestLocation)?.pickRandomEntry()
    }

    /**
     * Filters a country servers by the given protocol.
     *
     * @param protocol the connection protocol
     * @return a collection of servers that match the given protocol, or all servers if none matches
     */
    private fun filterServersByProtocol(protocol: OpenVPNConnectionProtocol): List<LocatedServer>? {
        val servers = country?.servers
        // The any() check keeps an unsupported protocol from emptying the list. For example, with
        // two UDP servers and TCP requested, both UDP servers are returned.
        return if (servers?.any { it.protocol == protocol } == true)
            servers.filter { it.protocol == protocol } else
            servers
    }

    /**
     * Selects a list entry randomly.
     *
     * @return a random list entry
     */
    private fun <T> List<T>.pickRandomEntry(): T = when {
        // Indices run from 0 to size - 1. A one-entry list always returns that entry.
        isNotEmpty() -> this[Random().nextInt(size)]
        else -> throw IllegalArgumentException("Trying to pick a random entry from an empty list")
    }
}
