/*
 * Passes each reported pair of cumulative byte counters through one shared RateTracker, then hands
 * the totals and the per-call deltas to the registered stats listener, if there is one. The
 * tracker records every report even when no listener is set, so deltas always count from the last
 * report.
 */
package com.valtavo.network.general.status.traffic;

import com.valtavo.network.notifications.listeners.StatsListener;

import kotlin.jvm.internal.Intrinsics;

public final class TrafficMonitor {
    public static final TrafficMonitor INSTANCE = new TrafficMonitor();

    private static StatsListener byteCountListener;
    private static final RateTracker rateTracker = new RateTracker();

    private TrafficMonitor() {
    }

    public static void clearByteCountListener() {
        byteCountListener = null;
    }

    public static final void reportTraffic(long bytesIn, long bytesOut) {
        RateTracker.Diff diff = rateTracker.recordTraffic(bytesIn, bytesOut);
        StatsListener listener = byteCountListener;
        if (listener != null) {
            listener.onStats(bytesIn, bytesOut, diff.getInDelta(), diff.getOutDelta());
        }
    }

    public static void setByteCountListener(StatsListener byteCountListener) {
        Intrinsics.checkParameterIsNotNull(byteCountListener, "byteCountListener");
        TrafficMonitor.byteCountListener = byteCountListener;
    }
}
