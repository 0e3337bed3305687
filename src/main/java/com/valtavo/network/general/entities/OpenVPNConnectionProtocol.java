package com.valtavo.network.general.entities;

/**
 * Transport protocol of a connection; the value is the protocol attribute the config template reads.
 */
public enum OpenVPNConnectionProtocol {
    TCP("tcp"),
    UDP("udp");

    private final String value;

    OpenVPNConnectionProtocol(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
