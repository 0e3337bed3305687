/*
 * Lets a VpnSession connect on its own thread by calling VpnSession.connect when run.
 */
package com.valtavo.network.vpn.connection;

final class SessionRunnable implements Runnable {
    private VpnSession session;

    @Override
    public final void run() {
        VpnSession.connect(this.session);
    }

    SessionRunnable(VpnSession session) {
        this.session = session;
    }
}
