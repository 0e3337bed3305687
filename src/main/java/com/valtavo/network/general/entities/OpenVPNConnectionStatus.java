package com.valtavo.network.general.entities;

/**
 * States of a VPN connection as reported to listeners and managers.
 */
public enum OpenVPNConnectionStatus {
    START,
    NO_NETWORK,
    CONNECTING_SERVER_REPLIED,
    CONNECTING_NO_SERVER_REPLY_YET,
    CONNECTED,
    NOT_CONNECTED,
    AUTH_FAILED
}
