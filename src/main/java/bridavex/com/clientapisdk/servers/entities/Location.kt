/*
 * Holds integer coordinates that server bundle IPs pass into connections.
 */
package bridavex.com.clientapisdk.servers.entities

data class Location(
    val latitude: Int,
    val longitude: Int
) {
    /**
     * Only both coordinates zero counts as invalid; one zero passes.
     */
    fun isInvalid() = latitude == 0 && longitude == 0
}
