package com.valtavo.network.vpn.connection;

import com.valtavo.network.general.entities.OpenVPNConnection;

import d.d.b.Reflection;

/**
 * Property reference to OpenVPNConnection.getConnectionStatus, used as the mapping function in
 * BaseOpenVPNManager.getConnectionObservable.
 */
final class ConnectionStatusRef extends d.d.b.t {
    @Override
    public final Object get(Object receiver) {
        return ((OpenVPNConnection) receiver).getConnectionStatus();
    }

    @Override
    public final String getName() {
        return "connectionStatus";
    }

    @Override
    public final d.h.d_2 getOwner() {
        return Reflection.a(OpenVPNConnection.class);
    }

    @Override
    public final String getSignature() {
        // This JVM descriptor must match the getter's name and return type.
        return "getConnectionStatus()Lcom/valtavo/network/general/entities/OpenVPNConnectionStatus;";
    }

    static {
        ConnectionStatusRef reference = new ConnectionStatusRef();
        CONNECTION_STATUS = reference;
    }

    public static final d.h.j CONNECTION_STATUS;
}
