/*
 * Singleton callback the service invokes on every status change. It casts the value to
 * OpenVPNConnection and pushes it to the subject shared by all managers, so every observer sees
 * the update.
 */
package com.valtavo.network.vpn.connection;

import com.valtavo.network.general.entities.OpenVPNConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Forwards connection updates from the service to the shared connection subject.
 */
final class PublishConnectionCallback extends Lambda implements Function1 {
    public static final PublishConnectionCallback INSTANCE = new PublishConnectionCallback();

    PublishConnectionCallback() {
        // Arity 1 for Kotlin's Lambda base, matching Function1.
        super(1);
    }

    @Override
    public final Object invoke(Object value) {
        OpenVPNConnection connection = (OpenVPNConnection) value;
        Intrinsics.checkParameterIsNotNull(connection, "connection");
        BaseOpenVPNManager.connectionSubject.onNext(connection);
        return Unit.INSTANCE;
    }
}
