/*
 * Checks how ServerSelector chooses a server for a user in a country, and how CountryRepository
 * handles a renamed country. `pick` builds a throwaway User at the given coordinates, with the
 * country as the quick-connect choice, and returns the server IP of the configuration the selector
 * creates. The fixture `us` has two UDP servers in different places and one TCP server that shares
 * a location with one of them.
 */
package com.cyderel.bullguardvpn.connection

import bridavex.com.clientapisdk.servers.entities.Location
import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.connection.servers.LocatedServer
import com.cyderel.bullguardvpn.connection.servers.ServerSelector
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.user.entities.User
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol.TCP
import com.valtavo.network.general.entities.OpenVPNConnectionProtocol.UDP
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Server selection (nearest location, random without one, protocol filter) and the country sync. */
class ConnectionRulesTest : AppTest() {

    /**
     * Every server built here carries the name "United States", whatever country it is placed in.
     */
    private fun server(ip: String, latitude: Int, longitude: Int, protocol: OpenVPNConnectionProtocol) =
        LocatedServer(Location(latitude, longitude), "United States", ip, protocol)

    private val us = Country("us", "United States", listOf(server("127.0.0.5", 40, -74, UDP),
        server("127.0.0.6", 34, -118, UDP), server("127.0.0.9", 34, -118, TCP)), false)

    private fun pick(country: Country, latitude: Int, longitude: Int, protocol: OpenVPNConnectionProtocol): String {
        val user = User(username = "u", password = "p", services = mutableListOf(), email = "ann@example.com",
            location = Location(latitude, longitude), quickConnectCountry = country, autoConnectCountry = null)
        return ServerSelector(country, "TEST").createConfiguration(user, protocol).server.serverIP
    }

    @Test
    fun nearestLocationIsPicked() {
        // (41, -87) is 1° of latitude and 13° of longitude from (40, -74), but 7° and 31° from
        // (34, -118). (36, -115) is 4° and 41° from the first, but only 2° and 3° from the second.
        assertEquals("127.0.0.5", pick(us, 41, -87, UDP))
        assertEquals("127.0.0.6", pick(us, 36, -115, UDP))
    }

    @Test
    fun unknownLocationPicksAnyServerAtRandom() {
        // (0, 0) is expected to count as no location. Sixty picks must reach both UDP servers and
        // never the TCP one.
        assertEquals(setOf("127.0.0.5", "127.0.0.6"), (1..60).map { pick(us, 0, 0, UDP) }.toSet())
    }

    @Test
    fun protocolFilterKeepsTheAskedProtocolElseAllServers() {
        // The TCP server wins although the UDP server at (40, -74) is nearer, so the protocol
        // filter comes before distance. When no server offers the protocol, the whole list is
        // used.
        assertEquals("127.0.0.9", pick(us, 41, -87, TCP))
        val udpOnly = Country("de", "Germany", listOf(server("127.0.0.2", 50, 8, UDP)), false)
        assertEquals("127.0.0.2", pick(udpOnly, 41, -87, TCP))
    }

    @Test
    fun renamedCountryReplacesItsRow() {
        val repository = GlobalContext.get().koin.get<CountryRepository>()
        // Syncing the same code under a new name must leave one row, carrying the new name.
        repository.syncCountries(listOf(Country("de", "Germany", us.servers, false)))
        repository.syncCountries(listOf(Country("de", "Deutschland", us.servers, false)))
        assertEquals(listOf("Deutschland"), repository.getCountries().map { it.countryName })
    }
}
