/*
 * Answers a proxy query with a single "proxy ..." reply line. It first looks up the profile's own
 * proxy list by the 1-based index in the command, then falls back to the profile's socket proxy
 * address as HTTP, and finally suppresses the proxy for UDP.
 */
package com.valtavo.network.vpn.connection.auth;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.vpn.config.ProxyConfig;
import com.valtavo.network.vpn.config.ProxyConfig.ProxyType;
import com.valtavo.network.vpn.connection.ConfigParser;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;

public final class ProxyCommand implements CommandHandler {

    private final VpnProfile profile;

    public ProxyCommand(final VpnProfile vpnProfile) {
        this.profile = vpnProfile;
    }

    @Override
    public String[] handle(final String command) {
        // Limit 3 keeps any commas in the third field inside it, e.g. "1,UDP,a,b" gives ["1",
        // "UDP", "a,b"].
        final List<String> params = new Regex(",").split(command, 3);
        ProxyType proxyType = ProxyType.NONE;

        String proxyName = null;
        String proxyPort = null;
        boolean autologin = false;

        // The first field is 1-based: "1" selects index 0; an index past the array end leaves the
        // type at NONE.
        int proxyId = Integer.parseInt(CollectionsKt.first(params)) - 1;
        if (profile.getProxies().length > proxyId) {
            ProxyConfig proxyConfig = profile.getProxies()[proxyId];
            proxyPort = proxyConfig.getPort();
            proxyName = proxyConfig.getHost();
            proxyType = proxyConfig.getProxyType();
            autologin = proxyConfig.isAutoLogin();
        }

        // The fallback runs only when no configured proxy applied, and it always disables auto
        // login.
        if (proxyType == ProxyType.NONE) {
            SocketAddress socketAddress = ConfigParser.getProxySocketAddress(profile);
            if (socketAddress instanceof InetSocketAddress) {
                proxyType = ProxyType.HTTP;
                InetSocketAddress address = (InetSocketAddress) socketAddress;
                proxyName = address.getHostName();
                proxyPort = String.valueOf(address.getPort());
                autologin = false;
            }
        }

        //Transparent Proxy set to UDP
        if (params.size() >= 2 && proxyType == ProxyType.HTTP && Intrinsics.areEqual(params.get(1), "UDP"))
            proxyName = null;

        // Without a type and host, the reply is "proxy NONE".
        String proxyResult = "proxy NONE\n";
        if (proxyType != ProxyType.NONE && proxyName != null) {
            String autoAppend = "";
            if (autologin)
                autoAppend = " auto";
            // Any type other than HTTP is written as SOCKS, e.g. "proxy HTTP example.host 8080
            // auto\n".
            proxyResult = "proxy " + (proxyType == ProxyType.HTTP ? "HTTP" : "SOCKS") + " " +
                    proxyName + " " + proxyPort + autoAppend + "\n";
        }

        return new String[]{proxyResult};
    }

}
