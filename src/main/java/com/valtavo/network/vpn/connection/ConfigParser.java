package com.valtavo.network.vpn.connection;

import com.valtavo.network.VpnProfile;
import com.valtavo.network.vpn.config.ProxyConfig;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an openvpn configuration text into a VpnProfile. An inline auth-user-pass block gives the
 * credentials (user name line, then password line) and becomes a plain auth-user-pass option, so the
 * process asks for them over the management socket; http-proxy and socks-proxy become the profile's
 * proxies, answered over the management socket too.
 */
public final class ConfigParser {

    public VpnProfile parse(String text) {
        StringBuilder options = new StringBuilder();
        List<ProxyConfig> proxies = new ArrayList<>();
        String username = null;
        String password = null;
        boolean useDefaultRoute = false;
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.equals("<auth-user-pass>")) {
                List<String> block = new ArrayList<>();
                while (++i < lines.length && !lines[i].trim().equals("</auth-user-pass>")) {
                    block.add(lines[i].trim());
                }
                username = block.size() > 0 ? block.get(0) : "";
                password = block.size() > 1 ? block.get(1) : "";
                line = "auth-user-pass";
            } else if (line.startsWith("<")) {
                // Other inline blocks (ca, cert, key, ...) go to the process as they are.
                String end = "</" + line.substring(1);
                options.append(line).append('\n');
                while (++i < lines.length && !lines[i].trim().equals(end)) {
                    options.append(lines[i]).append('\n');
                }
                options.append(end).append('\n');
                continue;
            }
            String[] args = line.split("\\s+");
            if (args[0].equals("redirect-gateway")) {
                useDefaultRoute = true;
            } else if ((args[0].equals("http-proxy") || args[0].equals("socks-proxy")) && args.length > 1) {
                boolean http = args[0].equals("http-proxy");
                String port = args.length > 2 ? args[2] : (http ? "8080" : "1080");
                boolean autoLogin = http && args.length > 3 && args[3].startsWith("auto");
                proxies.add(new ProxyConfig(http ? ProxyConfig.ProxyType.HTTP : ProxyConfig.ProxyType.SOCKS, args[1], port, autoLogin));
                continue;
            }
            options.append(line).append('\n');
        }
        return new VpnProfile(options.toString(), username, password, useDefaultRoute, proxies.toArray(new ProxyConfig[0]));
    }

    /**
     * The system's HTTP proxy for the profile's first remote, or null when it goes direct.
     */
    public static SocketAddress getProxySocketAddress(VpnProfile profile) {
        for (String line : profile.getConfig().split("\n")) {
            String[] args = line.split("\\s+");
            if (args[0].equals("remote") && args.length > 1) {
                String port = args.length > 2 ? args[2] : "1194";
                for (Proxy proxy : ProxySelector.getDefault().select(URI.create("https://" + args[1] + ":" + port))) {
                    if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                        return proxy.address();
                    }
                }
                return null;
            }
        }
        return null;
    }
}
