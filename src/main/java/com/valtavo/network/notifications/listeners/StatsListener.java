package com.valtavo.network.notifications.listeners;

/**
 * Listener interface for stats event
 */
public interface StatsListener {
    /**
     * Receives download and upload speeds first, then download and upload totals.
     */
    void onStats(long downloadSpeed, long uploadSpeed, long downloadTotal, long uploadTotal);
}
