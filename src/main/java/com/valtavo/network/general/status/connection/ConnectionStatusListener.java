package com.valtavo.network.general.status.connection;

import com.valtavo.network.general.entities.OpenVPNConnectionStatus;

/**
 * Receives every status ConnectionStatusDispatcher dispatches.
 */
public interface ConnectionStatusListener {
    void onStatusChanged(OpenVPNConnectionStatus connectionStatus);
}
