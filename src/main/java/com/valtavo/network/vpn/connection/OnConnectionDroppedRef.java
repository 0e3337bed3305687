/*
 * Kotlin function reference handed to VpnSession as its drop callback. Invoking it runs
 * VpnConnectionService.shutdown on the service passed to the constructor, which super stores as
 * receiver. getName, getSignature and getOwner only describe the reference for Kotlin reflection.
 */
package com.valtavo.network.vpn.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class OnConnectionDroppedRef extends FunctionReference implements Function0 {
    @Override
    public final String getName() {
        return "onConnectionDropped";
    }

    @Override
    public final String getSignature() {
        return "onConnectionDropped()V";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(VpnConnectionService.class);
    }

    @Override
    public final Object invoke() {
        VpnConnectionService.shutdown((VpnConnectionService) this.receiver);
        return Unit.INSTANCE;
    }

    OnConnectionDroppedRef(VpnConnectionService service) {
        super(0, service);
    }
}
