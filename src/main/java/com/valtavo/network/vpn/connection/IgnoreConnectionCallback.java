/*
 * A Kotlin one-argument function object that takes an OpenVPNConnection, throws if it is null,
 * otherwise does nothing and returns Unit. The shared INSTANCE is built once in the static
 * initializer, so callers can reuse a single no-op callback.
 */
package com.valtavo.network.vpn.connection;

import com.valtavo.network.general.entities.OpenVPNConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IgnoreConnectionCallback extends Lambda implements Function1 {
    public static final IgnoreConnectionCallback INSTANCE;

    @Override
    public final Object invoke(Object connection) {
        this.invoke((OpenVPNConnection) connection);
        return Unit.INSTANCE;
    }

    public final void invoke(OpenVPNConnection it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    IgnoreConnectionCallback() {
        super(1);
    }

    static {
        IgnoreConnectionCallback callback = new IgnoreConnectionCallback();
        INSTANCE = callback;
    }
}
