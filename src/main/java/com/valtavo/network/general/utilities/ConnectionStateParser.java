/*
 * Translates an OpenVPN state name into the app's connection status by exact membership in three
 * fixed lists.
 */
package com.valtavo.network.general.utilities;

import com.valtavo.network.general.entities.OpenVPNConnectionStatus;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Maps OpenVPN state names to connection statuses.
 */
public final class ConnectionStateParser {
    private ConnectionStateParser() {
    }

    /**
     * The lists are rebuilt on every call, and matching is case-sensitive. Early states such as
     * RESOLVE map to no-reply-yet, and handshake states such as AUTH map to server-replied. Any
     * unknown name, or a known one in different case, becomes NOT_CONNECTED.
     */
    public static final OpenVPNConnectionStatus parseState(String state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        List connectingStates = CollectionsKt.listOf(new String[]{"CONNECTING", "WAIT", "RECONNECTING", "RESOLVE", "TCP_CONNECT"});
        List serverRepliedStates = CollectionsKt.listOf(new String[]{"AUTH", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES", "AUTH_PENDING"});
        List connectedStates = CollectionsKt.listOf("CONNECTED");
        if (connectingStates.contains(state)) {
            return OpenVPNConnectionStatus.CONNECTING_NO_SERVER_REPLY_YET;
        } else if (serverRepliedStates.contains(state)) {
            return OpenVPNConnectionStatus.CONNECTING_SERVER_REPLIED;
        } else if (connectedStates.contains(state)) {
            return OpenVPNConnectionStatus.CONNECTED;
        } else {
            return OpenVPNConnectionStatus.NOT_CONNECTED;
        }
    }
}
