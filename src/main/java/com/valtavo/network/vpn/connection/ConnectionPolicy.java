/*
 * Single query that reports whether the connection is currently meant to be up.
 */
package com.valtavo.network.vpn.connection;

public interface ConnectionPolicy {
    boolean isShouldBeConnected();
}
