package com.valtavo.network.vpn.config;

import java.io.Serializable;

/**
 * A proxy named in the profile's configuration (http-proxy or socks-proxy).
 */
public final class ProxyConfig implements Serializable {
    public enum ProxyType {
        NONE,
        HTTP,
        SOCKS
    }

    private final ProxyType proxyType;
    private final String host;
    private final String port;
    private final boolean autoLogin;

    public ProxyConfig(ProxyType proxyType, String host, String port, boolean autoLogin) {
        this.proxyType = proxyType;
        this.host = host;
        this.port = port;
        this.autoLogin = autoLogin;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }
}
