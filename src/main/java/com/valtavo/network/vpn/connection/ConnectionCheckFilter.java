/*
 * Gates an RxJava stream of Long ticks: a tick passes only when
 * ConnectionMonitor.shouldCheckConnection returns true for the held monitor.
 */
package com.valtavo.network.vpn.connection;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class ConnectionCheckFilter<T> implements Predicate {
    private ConnectionMonitor monitor;

    @Override
    public final boolean test(Object it) {
        Intrinsics.checkParameterIsNotNull((Long) it, "it");
        return ConnectionMonitor.shouldCheckConnection(this.monitor);
    }

    ConnectionCheckFilter(ConnectionMonitor monitor) {
        this.monitor = monitor;
    }
}
