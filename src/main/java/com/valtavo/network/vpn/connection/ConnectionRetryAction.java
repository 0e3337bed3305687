/*
 * Ignores the emitted tick and runs ConnectionMonitor.checkConnection on the held monitor each
 * time the stream emits.
 */
package com.valtavo.network.vpn.connection;

import io.reactivex.functions.Consumer;

final class ConnectionRetryAction<T> implements Consumer {

    private ConnectionMonitor monitor;

    @Override
    public final void accept(Object tick) {
        ConnectionMonitor.checkConnection(this.monitor);
    }

    ConnectionRetryAction(ConnectionMonitor monitor) {
        this.monitor = monitor;
    }
}
