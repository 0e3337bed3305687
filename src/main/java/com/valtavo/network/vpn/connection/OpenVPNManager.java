package com.valtavo.network.vpn.connection;

import android.content.Context;

import com.valtavo.network.config.OpenVPNConnectionConfiguration;
import com.valtavo.network.preferences.ConnectionIconStore;
import com.valtavo.network.preferences.ServerPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * OpenVPN service facade that will run th OpenVPNService and apply OpenVPNConnectionConfiguration objects
 * Note: as t will bind to a an existing or new service if the openVpnService, it is necessary to unbind from the service
 */
public final class OpenVPNManager extends BaseOpenVPNManager {
    /**
     * connect() calls this before importing the profile. It stores the connection source, server
     * and icons in preferences.
     */
    @Override
    public final void applyConfiguration(OpenVPNConnectionConfiguration connectionConfiguration) {
        Intrinsics.checkParameterIsNotNull(connectionConfiguration, "connectionConfiguration");
        ServerPreferences.saveConnectionSource(getContext(), connectionConfiguration.getSource());
        ServerPreferences.saveServer(this.getContext(), connectionConfiguration.getServer());
        ConnectionIconStore.saveConnectionIcons(this.getContext(), connectionConfiguration.getConnectionIcons());
    }

    /**
     * The base constructor has already bound to the service by the time this runs. Callers must
     * unbind when done.
     */
    public OpenVPNManager(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
