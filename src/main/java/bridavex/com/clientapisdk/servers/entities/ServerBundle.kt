package bridavex.com.clientapisdk.servers.entities

import io.reactivex.Observable
import com.google.gson.annotations.SerializedName

/*
* Server bundles entities
**************************/

/**
 * Server bundle
 * @param identifier Bundle ID
 * @param name Bundle name
 * @param type Bundle type
 * @param technologies List of connection technologies
 * @param bundles List of bundles within bundle
 */

class ServerBundle private constructor(
    val identifier: String,
    val name: String,
    val type: String,
    internal val technologies: List<Technology>,
    val bundles: List<ServerBundle>
) {
    /**
     * Flattens bundles inside of bundle to emit one stream of connection entities
     * @param protocol Protocol type for which to get connections, null for all
     */
    fun getConnectionsFromBundle(
        protocol: Protocol? = null
    ): Observable<Connection> = run {
        // Combines this bundle's own technologies with those of its direct child bundles. Deeper
        // nested bundles are not visited.
        Observable.merge(
            Observable.fromIterable(technologies)
                .map { technology ->
                    technology.ips.map {
                        // Own connections carry this bundle's name.
                        Connection(name, it.location, it.address, technology.protocol)
                    }
                },
            Observable.fromIterable(bundles)
                .flatMapIterable(ServerBundle::technologies) { bundle, technology ->
                    technology.ips.map {
                        // Child connections carry the child bundle's name, not the parent's.
                        Connection(bundle.name, it.location, it.address, technology.protocol)
                    }
                }

        ).flatMapIterable { it }.filter {
            // Matches against the identifier string, e.g. TCP keeps only "openvpn_tcp". A null
            // protocol keeps every connection.
            protocol == null || it.protocol == protocol.identifier
        }
    }

    /**
     * Connection protocols
     * @property identifier Protocol identifier
     */
    enum class Protocol(val identifier: String) {
        /**
         * These strings are compared with Technology.protocol and sent as recommended-bundle
         * filters, so they must match those values exactly.
         */
        UDP("openvpn_udp"),
        TCP("openvpn_tcp"),
        IKEV2("ikev2_ipsec")
    }

    internal class Technology(
        @SerializedName("identifier") val protocol: String,
        val ips: List<IP>
    ) {
        class IP(
            val location: Location,
            val address: String
        )
    }
}
