/*
 * VPN service that hands out its own LocalBinder when bound with the START_SERVICE action, and the
 * parent's binder otherwise. The binder holds one listener, which is called with the current
 * connection after every status change. It also offers the connection and a disconnect that
 * reports whether the session is still alive.
 */
package com.valtavo.network.vpn.connection;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valtavo.network.general.entities.OpenVPNConnection;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * OpenVPN vpn service that hands a local binder to bound managers.
 */
public final class OpenVPNService extends VpnConnectionService {
    private final LocalBinder binder;

    @Override
    public final void onStatusChanged(OpenVPNConnectionStatus connectionStatus) {
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");
        super.onStatusChanged(connectionStatus);
        // The parent's handling runs first, so the connection passed on is read after the parent
        // has processed the new status.
        this.binder.getListener().invoke(getConnection());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        String intentAction = intent != null ? intent.getAction() : null;
        // A null intent or any other action falls through to the parent's onBind.
        boolean startAction = Intrinsics.areEqual(intentAction, "com.valtavo.network.general.START_SERVICE");
        IBinder result;
        if (startAction) {
            result = this.binder;
        } else {
            result = super.onBind(intent);
        }
        return result;
    }

    public OpenVPNService() {
        this.binder = new LocalBinder();
    }

    public final class LocalBinder extends Binder {
        private Function1<? super OpenVPNConnection, Unit> listener;

        /**
         * Returns the listener of the connection
         *
         * @return the listener of the connection
         */
        public final Function1<OpenVPNConnection, Unit> getListener() {
            return (Function1<OpenVPNConnection, Unit>) this.listener;
        }

        public final void setListener(Function1<? super OpenVPNConnection, Unit> listener) {
            Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
            this.listener = listener;
        }

        /**
         * Returns the current connection
         *
         * @return the current connection
         */
        public final OpenVPNConnection getConnection() {
            return OpenVPNService.this.getConnection();
        }

        /**
         * disconnects the Service
         *
         * @return a boolean true if it can disconnect, else false
         */
        public final boolean disconnect() {
            // Asks the current session, if one exists, to disconnect.
            VpnSession session = OpenVPNService.this.getSession();
            if (session != null) {
                session.disconnect();
            }

            // The session is fetched again after the disconnect request. The result is true only
            // when a session still exists and reports alive, and false when there is none.
            session = OpenVPNService.this.getSession();
            boolean isAlive;
            if (session != null) {
                isAlive = session.isAlive();
            } else {
                isAlive = false;
            }
            return isAlive;
        }

        public LocalBinder() {
            // Default listener until a manager sets its own, so onStatusChanged always has a
            // non-null listener to invoke, even before any manager binds.
            this.listener = IgnoreConnectionCallback.INSTANCE;
        }
    }
}
