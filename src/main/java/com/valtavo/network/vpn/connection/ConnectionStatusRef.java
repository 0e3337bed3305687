/*
 * Kotlin property reference to OpenVPNConnection's connectionStatus, kept as one shared static
 * instance so it can be passed as a function that reads the status from a connection.
 */
package com.valtavo.network.vpn.connection;

import com.valtavo.network.general.entities.OpenVPNConnection;

import kotlin.jvm.internal.Reflection;

final class ConnectionStatusRef extends kotlin.jvm.internal.PropertyReference1 {
    @Override
    public final Object get(Object receiver) {
        // The receiver must be an OpenVPNConnection; any other type throws ClassCastException.
        return ((OpenVPNConnection) receiver).getConnectionStatus();
    }

    @Override
    public final String getName() {
        return "connectionStatus";
    }

    @Override
    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(OpenVPNConnection.class);
    }

    @Override
    public final String getSignature() {
        return "getConnectionStatus()Lcom/valtavo/network/general/entities/OpenVPNConnectionStatus;";
    }

    static {
        ConnectionStatusRef reference = new ConnectionStatusRef();
        CONNECTION_STATUS = reference;
    }

    public static final kotlin.reflect.KProperty1 CONNECTION_STATUS;
}
