/*
 * Lazy initializer for VpnConnectionService's notificationBuilder: the first getValue call runs
 * invoke, which builds a VpnNotificationManager with the service as its Context. Later calls reuse
 * that instance.
 */
package com.valtavo.network.vpn.connection;

import android.content.Context;

import com.valtavo.network.general.VpnNotificationManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NotificationBuilderProvider extends Lambda implements Function0 {
    private VpnConnectionService service;

    @Override
    public final Object invoke() {
        return new VpnNotificationManager((Context) this.service);
    }

    NotificationBuilderProvider(VpnConnectionService service) {
        super(0);
        this.service = service;
    }
}
