/*
 * Applies tunnel setup commands to a TunnelBuilder and replies with a "needok" line. The command
 * name is read between the first two single quotes and the argument after the first colon. Each
 * case sets routes, addresses, DNS or socket protection on the builder; OPENTUN establishes the
 * tunnel over the socket. The descriptor queue is shared with the creator, which fills it for
 * PROTECTFD to consume in order.
 */
package com.valtavo.network.vpn.connection.auth;

import android.net.LocalSocket;

import com.valtavo.network.vpn.tunnel.TunnelBuilder;

import java.io.FileDescriptor;
import java.net.UnknownHostException;
import java.util.LinkedList;

public final class TunnelCommand implements CommandHandler {

    private final LocalSocket socket;
    private final TunnelBuilder vpnTunnelManager;
    private final LinkedList<FileDescriptor> fileDescriptors;

    public TunnelCommand(final LocalSocket socket,
                  final TunnelBuilder vpnTunnelManager,
                  final LinkedList<FileDescriptor> fileDescriptors) {
        this.socket = socket;
        this.vpnTunnelManager = vpnTunnelManager;
        this.fileDescriptors = fileDescriptors;
    }

    @Override
    public String[] handle(final String command) throws UnknownHostException {
        String cmd = command.substring(command.indexOf('\'') + 1, command.indexOf('\'', command.indexOf('\'') + 1));
        // Only the first colon separates the argument; IPv6 values contain colons themselves
        String argument = command.split(":", 2)[1];

        // Every case that breaks normally confirms with "ok" unless it sets another status.
        String status = "ok";
        switch (cmd) {
            case "PERSIST_TUN_ACTION":
                // The reply carries the builder's tunnel action instead of "ok".
                status = vpnTunnelManager.getTunnelAction();
                break;

            case "OPENTUN":
                // A successful establish sends no needok reply; any other argument or a failed
                // establish answers "cancel".
                if (argument.equals("tun") && vpnTunnelManager.establish(socket))
                    return new String[0];
                status = "cancel";
                break;

            case "ROUTE":
                String[] netArgs = argument.split(" ", -1);
                // With five fields the device is index 4 and index 3 is skipped; three or four
                // fields add the route without a device, and fewer add nothing.
                if (netArgs.length == 5) {
                    final String dest = netArgs[0];
                    final String mask = netArgs[1];
                    final String gw = netArgs[2];
                    final String device = netArgs[4];
                    vpnTunnelManager.addRouteViaGateway(dest, mask, gw, device);
                } else if (netArgs.length >= 3) {
                    final String route = netArgs[0];
                    final String mask = netArgs[1];
                    final String gw = netArgs[2];
                    vpnTunnelManager.addRouteViaGateway(route, mask, gw, null);
                }
                break;

            case "ROUTE6":
                // Expects "route device" with a space; with no space, index 1 throws.
                String[] route6 = argument.split(" ", -1);
                final String route = route6[0];
                final String device = route6[1];
                vpnTunnelManager.addRoute(route, device);
                break;

            case "IFCONFIG":
                // Expects four space-separated fields: address, netmask, numeric MTU and mode.
                String[] ifconfig = argument.split(" ", -1);
                final String ip = ifconfig[0];
                final String netmask = ifconfig[1];
                final String mtu = ifconfig[2];
                final String mode = ifconfig[3];
                vpnTunnelManager.setLocalAddress(ip, netmask, Integer.parseInt(mtu), mode);
                break;

            case "DNSSERVER":
                vpnTunnelManager.addDnsServer(argument);
                break;

            case "DNS6SERVER":
                // IPv6 servers go through the same call as IPv4 ones.
                vpnTunnelManager.addDnsServer(argument);
                break;

            case "PROTECTFD":
                // Takes the oldest queued descriptor; an empty queue protects nothing but still
                // replies "ok".
                final FileDescriptor fd = fileDescriptors.pollFirst();
                if (fd != null)
                    vpnTunnelManager.protectSocket(fd);
                break;

            case "DNSDOMAIN":
                vpnTunnelManager.setSearchDomain(argument);
                break;

            case "IFCONFIG6":
                String[] ifconfig6 = argument.split(" ", -1);
                final String ipv6 = ifconfig6[0];
                final String mtu6 = ifconfig6[1];
                // The second field must be a decimal MTU; parseInt throws otherwise.
                vpnTunnelManager.setLocalIPv6(ipv6);
                vpnTunnelManager.setMtu(Integer.parseInt(mtu6));
                break;

            default:
                return new String[0];
        }

        // Example reply: "needok 'ROUTE' ok\n"; unknown commands take the default branch and get
        // no reply.
        return new String[]{String.format("needok '" + cmd + "' " + status + "\n")};
    }

}
