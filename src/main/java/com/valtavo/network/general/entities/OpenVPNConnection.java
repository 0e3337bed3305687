package com.valtavo.network.general.entities;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Data class for bundling connection information into a single package.
 */
public final class OpenVPNConnection {
    private final String source;
    private final OpenVPNServer server;
    private final OpenVPNConnectionStatus connectionStatus;
    private final List<OpenVPNConnectionStatus> connectingStatuses;

    /**
     * Creates an instance of OpenVPNConnection.
     * @param source The source of the VPN connection.
     * @param server Connection details of the VPN connection.
     * @param connectionStatus The respective status of the VPN connection.
     */
    public OpenVPNConnection(String source, OpenVPNServer server, OpenVPNConnectionStatus connectionStatus) {
        // Only connectionStatus is checked for null; source and server are stored as given and may be
        // null.
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");
        this.source = source;
        this.server = server;
        this.connectionStatus = connectionStatus;
        // These are the statuses counted by isConnecting. NO_NETWORK is included, so a tunnel that
        // is waiting for a network still reports itself as active.
        this.connectingStatuses = CollectionsKt.listOf(new OpenVPNConnectionStatus[]{
                OpenVPNConnectionStatus.START,
                OpenVPNConnectionStatus.NO_NETWORK,
                OpenVPNConnectionStatus.CONNECTING_SERVER_REPLIED,
                OpenVPNConnectionStatus.CONNECTING_NO_SERVER_REPLY_YET
        });
    }

    /**
     * The status of the current VPN connection.
     */
    public final OpenVPNConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

    /**
     * The server of the current VPN connection.
     */
    public final OpenVPNServer getServer() {
        return this.server;
    }

    /**
     * The source of this VPN connection.
     */
    public final String getSource() {
        return this.source;
    }

    /**
     * The active state of the VPN tunnel.
     */
    public final boolean isActive() {
        // True for CONNECTED or any status in connectingStatuses. NOT_CONNECTED and AUTH_FAILED
        // give false.
        return this.isConnected() || this.isConnecting();
    }

    /**
     * The connection state of the VPN tunnel.
     */
    public final boolean isConnected() {
        return connectionStatus == OpenVPNConnectionStatus.CONNECTED;
    }

    /**
     * The connecting state of the VPN tunnel.
     */
    public final boolean isConnecting() {
        return connectingStatuses.contains(connectionStatus);
    }
}
