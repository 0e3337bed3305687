/*
 * Keeps a history of cumulative traffic counters and turns each new reading into a delta against
 * the one before. Every reading goes into a raw list. The first reading in each new wall-clock
 * minute is also copied into a per-minute list, and the first in each new hour into a per-hour
 * list. Older entries are pruned only when a later period begins. recordTraffic sets up the minute
 * and hour markers that addSample reads, so it must run first.
 */
package com.valtavo.network.general.status.traffic;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

class RateTracker {
    private Sample lastMinuteSample;
    private Sample lastHourSample;
    private LinkedList<Sample> samples = new LinkedList<>();
    private LinkedList<Sample> minuteSamples = new LinkedList<>();
    private LinkedList<Sample> hourSamples = new LinkedList<>();

    // Promotes a sample into the per-minute (or per-hour) list once a new period starts and
    // drops samples of the finer list that are at least five periods old.
    private void addSample(Sample sample, boolean appendToMinuteSamples) {
        long threshold;
        LinkedList currentSamples;
        LinkedList itemsSink;
        Sample lastSample;
        HashSet staleSamples = new HashSet<>();

        if (appendToMinuteSamples) {
            threshold = 60000L;
            currentSamples = this.samples;
            itemsSink = this.minuteSamples;
            lastSample = this.lastMinuteSample;
        } else {
            threshold = 3600000L;
            currentSamples = this.minuteSamples;
            itemsSink = this.hourSamples;
            lastSample = this.lastHourSample;
        }

        // Periods are compared by integer division of epoch milliseconds. Timestamps 119999 and
        // 120000 fall in minutes 1 and 2, so the second one is promoted. The zero-timestamp
        // markers make the first real sample count as both a new minute and a new hour.
        if (sample.timestamp / threshold > lastSample.timestamp / threshold) {
            itemsSink.add(sample);
            if (appendToMinuteSamples) {
                this.lastMinuteSample = sample;
                this.addSample(sample, false);
            } else {
                this.lastHourSample = sample;
            }

            Iterator iterator = currentSamples.iterator();
            while (iterator.hasNext()) {
                Sample older = (Sample) iterator.next();
                // An entry 300000 ms or more older than the new sample is dropped from the finer
                // list, and one 299999 ms older stays. For the hour call, the finer list is the
                // per-minute list. The raw list therefore grows freely within a minute.
                if ((sample.timestamp - older.timestamp) / threshold >= 5) {
                    staleSamples.add(older);
                }
            }

            // Entries are gathered in a set first because removing them from the list inside the
            // iterator loop would throw ConcurrentModificationException. Sample has no equals, so
            // removal goes by object identity.
            currentSamples.removeAll(staleSamples);
        }

    }

    public final Diff recordTraffic(long bytesIn, long bytesOut) {
        Sample newSample = new Sample(bytesIn, bytesOut, System.currentTimeMillis());
        // With no earlier reading the baseline is zero, so the first delta equals the full
        // counters reported.
        Sample lastSample = this.samples.size() == 0 ? new Sample(0, 0, System.currentTimeMillis()) : this.samples.getLast();
        final Diff diff = new Diff(lastSample, newSample);
        this.samples.add(newSample);
        // Both markers are created together with timestamp zero, so checking one of them is
        // enough.
        if (this.lastMinuteSample == null) {
            this.lastMinuteSample = new Sample(0, 0, 0);
            this.lastHourSample = new Sample(0, 0, 0);
        }

        addSample(newSample, true);
        return diff;
    }

    static final class Diff {
        private final Sample previous;
        private final Sample current;

        private Diff(Sample previous, Sample current) {
            this.previous = previous;
            this.current = current;
        }

        public final long getInDelta() {
            // A reading lower than the previous one gives 0 here rather than a negative delta;
            // getOutDelta does the same.
            return Math.max(0L, this.current.bytesIn - this.previous.bytesIn);
        }

        public final long getOutDelta() {
            return Math.max(0L, this.current.bytesOut - this.previous.bytesOut);
        }
    }

    static final class Sample {
        public final long bytesIn;
        public final long bytesOut;
        public final long timestamp;

        private Sample(long bytesIn, long bytesOut, long timestamp) {
            this.bytesIn = bytesIn;
            this.bytesOut = bytesOut;
            this.timestamp = timestamp;
        }
    }
}
