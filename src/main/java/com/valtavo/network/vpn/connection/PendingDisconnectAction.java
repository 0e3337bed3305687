/*
 * Runs when the delayed-disconnect Completable is subscribed. It sets the receiver to
 * PENDING_DISCONNECT before the three-second delay starts, so DisconnectTask later finds that
 * state.
 */
package com.valtavo.network.vpn.connection;

import io.reactivex.functions.Consumer;

final class PendingDisconnectAction<T> implements Consumer {
    private NetworkChangeReceiver receiver;

    @Override
    public final void accept(Object it) {
        NetworkChangeReceiver.setState(this.receiver, NetworkChangeReceiver.ReceiverState.PENDING_DISCONNECT);
    }

    PendingDisconnectAction(NetworkChangeReceiver receiver) {
        this.receiver = receiver;
    }
}
