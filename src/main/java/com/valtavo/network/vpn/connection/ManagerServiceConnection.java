/*
 * Handles bind callbacks for OpenVPNService. It stores the service's local binder on the owning
 * manager, routes later status updates to the shared connection subject, and emits the current
 * connection at once.
 */
package com.valtavo.network.vpn.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

/**
 * Manager service connection to  bind  to OpenVPNService
 */
public final class ManagerServiceConnection implements ServiceConnection {
    private BaseOpenVPNManager manager;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        Intrinsics.checkParameterIsNotNull(binder, "binder");
        BaseOpenVPNManager manager = this.manager;
        // The cast holds because the manager binds with the START_SERVICE action, for which the
        // service returns this binder.
        OpenVPNService.LocalBinder localBinder = (OpenVPNService.LocalBinder) binder;
        manager.binder = localBinder;
        localBinder.setListener(PublishConnectionCallback.INSTANCE);

        BaseOpenVPNManager.connectionSubject.onNext(localBinder.getConnection());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.manager.binder = null;
    }
    ManagerServiceConnection(BaseOpenVPNManager manager) {
        this.manager = manager;
    }
}
