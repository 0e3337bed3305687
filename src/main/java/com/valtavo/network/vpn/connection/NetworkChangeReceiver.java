/*
 * Turns screen-on, connectivity and DISCONNECT_VPN broadcasts into calls on a
 * ConnectionManagement, and keeps a three-value state that also answers ConnectionPolicy. Losing
 * the network schedules a DisconnectTask three seconds later through an RxJava Completable.
 * Subscribing to that Completable first sets PENDING_DISCONNECT via PendingDisconnectAction. A new
 * connection or screen-on disposes the stored Disposable to cancel it. The static accessors let
 * those helper classes read and write the private state and management.
 */
package com.valtavo.network.vpn.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

public final class NetworkChangeReceiver extends BroadcastReceiver implements ConnectionPolicy {

    /**
     * Handle of the scheduled delayed disconnect. It starts as an already-disposed Disposable, so
     * dispose() is harmless before any disconnect has been scheduled.
     */
    private Disposable pendingDisconnect;
    private final ConnectionManagement management;

    /**
     * Holds one of the ReceiverState constants and starts as DISCONNECTED.
     */
    private int state;

    /**
     * Active network from an earlier connected broadcast, compared by type and extra info to tell
     * whether a new connection is on the same network. It is null until the first connected
     * broadcast.
     */
    private NetworkInfo lastNetworkInfo;

    /**
     * Callers that race with onReceive must hold the receiver's lock around these accessors, as
     * DisconnectTask does.
     */
    public static final int getState(NetworkChangeReceiver receiver) {
        return receiver.state;
    }

    public static final void setState(NetworkChangeReceiver receiver, int state) {
        receiver.state = state;
    }

    public static final ConnectionManagement getManagement(NetworkChangeReceiver receiver) {
        return receiver.management;
    }

    @Override
    public final boolean isShouldBeConnected() {
        // PENDING_DISCONNECT counts as not meant to be connected, just like DISCONNECTED.
        return this.state == ReceiverState.SHOULD_BE_CONNECTED;
    }

    // Synchronized with DisconnectTask, which checks and sets the state on a scheduler thread.
    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if ((intent != null ? intent.getAction() : null) == null) {
            return;
        }

        // Picks a branch by the action's hashCode, and each branch confirms with equals because
        // different strings can share a hash. An action matching no case falls to default and does
        // nothing.
        switch (intent == null ? -1 : intent.getAction().hashCode()) {
            case -1454123155:
                if (!intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    return;
                }

                // A pending disconnect is cancelled here, but the state stays PENDING_DISCONNECT,
                // so the check below still pauses management. Only SHOULD_BE_CONNECTED skips the
                // pause.
                this.pendingDisconnect.dispose();
                if (!this.isShouldBeConnected()) {
                    this.management.pause();
                }

                return;
            case -1172645946:
                if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    return;
                }

                // If no ConnectivityManager is returned, activeNetwork ends up null and the branch
                // further down schedules a disconnect.
                ConnectivityManager connectivityManager = (ConnectivityManager) ContextCompat.getSystemService(context, ConnectivityManager.class);
                NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                if (activeNetwork != null ? activeNetwork.isConnected() : false) {
                    boolean wasPending = this.state == ReceiverState.PENDING_DISCONNECT;
                    this.state = ReceiverState.SHOULD_BE_CONNECTED;
                    NetworkInfo lastNetwork = this.lastNetworkInfo;
                    // Same network means equal type and equal extra info; with no earlier network
                    // it is false. For example, two connections of the same type with different
                    // extra info count as different networks.
                    boolean sameNetwork = lastNetwork != null && lastNetwork.getType() == activeNetwork.getType();
                    lastNetwork = this.lastNetworkInfo;
                    sameNetwork = sameNetwork && Intrinsics.areEqual(lastNetwork != null ? lastNetwork.getExtraInfo() : null, activeNetwork.getExtraInfo());
                    // Returns before lastNetworkInfo is updated; the stored network already
                    // matches by type and extra info.
                    if (wasPending && sameNetwork) {
                        this.pendingDisconnect.dispose();
                        this.management.reconnect(true);
                        return;
                    }

                    // The state was set just above, so this block runs on every connected
                    // broadcast that did not return early. In the else branch below, sameNetwork
                    // is always false, because the pending-and-same case has already returned.
                    if (this.isShouldBeConnected()) {
                        this.pendingDisconnect.dispose();
                        // Not pending and same network: nothing changed, so it only resumes; a
                        // changed network leads to reconnect(false).
                        if (!wasPending && sameNetwork) {
                            this.management.reconnect(true);
                        } else {
                            this.management.reconnect(sameNetwork);
                        }
                    }

                    this.lastNetworkInfo = activeNetwork;
                    return;
                }

                // Only a missing active network schedules a disconnect; a network that exists but
                // is not connected changes nothing.
                if (activeNetwork == null) {
                    // Wait a few seconds before treating the lost network as a disconnect
                    this.pendingDisconnect = Completable.complete().doOnSubscribe(new PendingDisconnectAction(this)).delay(3L, TimeUnit.SECONDS).subscribe(new DisconnectTask(this));
                }

                return;
            case 988849035:
                if (!intent.getAction().equals("com.valtavo.network.general.DISCONNECT_VPN")) {
                    return;
                }

                this.management.isConnected();
                // VpnConnectionService handles the posted VpnStoppedEvent on the main thread by
                // disconnecting its session.
                this.state = ReceiverState.DISCONNECTED;
                EventBus eventBus = EventBus.getDefault();
                eventBus.post(new VpnStoppedEvent());
                return;
            default:

        }
    }

    /**
     * Registers itself as the management's policy while being constructed, so the policy is in
     * place as soon as the receiver exists.
     */
    public NetworkChangeReceiver(ConnectionManagement management) {
        super();

        Intrinsics.checkParameterIsNotNull(management, "management");
        this.management = management;
        this.state = ReceiverState.DISCONNECTED;
        Disposable disposed = Disposables.disposed();
        this.pendingDisconnect = disposed;
        this.management.register(this);
    }

    /**
     * Plain int constants for the state field; the shown code only compares them for equality.
     */
    static final class ReceiverState {
        public static final int SHOULD_BE_CONNECTED = 1;
        public static final int PENDING_DISCONNECT = 2;
        public static final int DISCONNECTED = 3;

        protected ReceiverState() {
        }
    }
}
