package com.valtavo.network.general.entities;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

/**
 * Data class for bundling connection details.
 */
public class OpenVPNServer {
    private final String serverName;
    private final String serverIP;
    private final OpenVPNConnectionProtocol protocol;

    /**
     * Creates an instance of OpenVpnServer.
     * @param serverName The name of the server.
     * @param serverIP The IP address to connect to.
     * @param protocol The connection protocol to use.
     */
    public OpenVPNServer(String serverName, String serverIP, OpenVPNConnectionProtocol protocol) {
        Intrinsics.checkParameterIsNotNull(serverName, "serverName");
        Intrinsics.checkParameterIsNotNull(serverIP, "serverIP");
        Intrinsics.checkParameterIsNotNull(protocol, "protocol");
        this.serverName = serverName;
        this.serverIP = serverIP;
        this.protocol = protocol;
    }

    /**
     * @return true, if the compared server instance holds the same server's name, IP and protocol.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof lets a subclass instance with the same three fields compare equal.
        if(obj instanceof OpenVPNServer) {
            OpenVPNServer comp = (OpenVPNServer) obj;

            // The fields compared here must match those hashed in hashCode, or equal servers could
            // land in different hash buckets. Protocol is compared by reference.
            return comp.serverName.equals(serverName) &&
                    comp.serverIP.equals(serverIP) &&
                    comp.protocol == protocol;
        } else {
            return false;
        }
    }

    /**
     * The connection protocol of this server.
     */
    public final OpenVPNConnectionProtocol getProtocol() {
        return this.protocol;
    }

    /**
     * The IP address of this server.
     */
    public final String getServerIP() {
        return this.serverIP;
    }

    /**
     * The name of this server.
     */
    public final String getServerName() {
        return this.serverName;
    }

    /**
     * The hash for this server's object.
     * @return Servers that share name, IP and protocol will have the same hash code.
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal servers always have equal hash codes.
        return Objects.hash(serverName, serverIP, protocol);
    }
}
