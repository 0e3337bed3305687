package com.valtavo.network.notifications.listeners;

/**
 * Listener interface for stats event
 */
public interface StatsListener {
    /**
     * Receives download and upload totals first, then how much each grew since the last report.
     */
    void onStats(long downloadTotal, long uploadTotal, long downloadDiff, long uploadDiff);
}
