/*
 * Empty EventBus message posted on DISCONNECT_VPN; VpnConnectionService disconnects its session
 * when it receives one.
 */
package com.valtavo.network.vpn.connection;

public final class VpnStoppedEvent {
}
