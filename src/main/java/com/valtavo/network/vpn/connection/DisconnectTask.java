/*
 * Runs when NetworkChangeReceiver's delayed-disconnect Completable completes. If the receiver is
 * still PENDING_DISCONNECT, it moves the receiver to DISCONNECTED and pauses management. A network
 * that came back in the meantime has already changed the state, so nothing happens.
 */
package com.valtavo.network.vpn.connection;

import io.reactivex.functions.Action;

final class DisconnectTask implements Action {
    private NetworkChangeReceiver receiver;

    @Override
    public final void run() {
        // Holds the receiver's lock, so a reconnect broadcast handled meanwhile is not overwritten.
        synchronized (this.receiver) {
            if (NetworkChangeReceiver.getState(this.receiver) == NetworkChangeReceiver.ReceiverState.PENDING_DISCONNECT) {
                NetworkChangeReceiver.setState(this.receiver, NetworkChangeReceiver.ReceiverState.DISCONNECTED);
                NetworkChangeReceiver.getManagement(this.receiver).pause();
            }
        }
    }

    DisconnectTask(NetworkChangeReceiver receiver) {
        this.receiver = receiver;
    }
}
