/*
 * Immutable value that pairs a connection name, a Location, an IP string and a protocol name, all
 * set in the constructor and exposed through getters.
 */
package bridavex.com.clientapisdk.servers.entities;

public final class Connection {
    private final String name;
    private final Location location;
    /**
     * Stored as plain text; nothing here checks its format.
     */
    private final String IP;
    private final String protocol;

    public Connection(String name, Location location, String IP, String protocol) {
        this.name = name;
        this.location = location;
        this.IP = IP;
        this.protocol = protocol;
    }

    public String getIP() {
        return IP;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }
}
