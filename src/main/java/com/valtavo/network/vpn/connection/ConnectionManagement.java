/*
 * Contract for driving a VPN connection: query it, reconnect, pause, disconnect, and register a
 * ConnectionPolicy.
 */
package com.valtavo.network.vpn.connection;

public interface ConnectionManagement {
    boolean isConnected();

    void reconnect(boolean sameNetwork);

    void pause();

    void disconnect();

    void register(ConnectionPolicy policy);
}
