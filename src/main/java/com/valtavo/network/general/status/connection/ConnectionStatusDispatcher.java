/*
 * Forwards connection status changes to at most one listener, held in a static field that every
 * caller shares. Setting a listener replaces any earlier one, and statuses dispatched while no
 * listener is set are dropped.
 */
package com.valtavo.network.general.status.connection;

import com.valtavo.network.general.entities.OpenVPNConnectionStatus;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionStatusDispatcher {
    public static final ConnectionStatusDispatcher INSTANCE = new ConnectionStatusDispatcher();

    private static ConnectionStatusListener listener;

    private ConnectionStatusDispatcher() {
    }

    public static void clearListener() {
        listener = null;
    }

    /**
     * The field is read into a local once, so a clearListener call between the null check and the
     * callback cannot lead to a null dereference. Only this method is synchronized; setting and
     * clearing the listener are not locked against it.
     */
    public static final synchronized void dispatchStatus(OpenVPNConnectionStatus connectionStatus) {
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");
        ConnectionStatusListener l = listener;
        if (l != null) {
            l.onStatusChanged(connectionStatus);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        Intrinsics.checkParameterIsNotNull(connectionStatusListener, "connectionStatusListener");
        listener = connectionStatusListener;
    }
}
