/*
 * Tracks load and capacity for cloud conversion requests. Counters record requests waiting in each
 * retry state, orphaned requests, requests submitted to the cloud, and responses queued or
 * actively processed. Every capacity is maxConcurrentRequests minus what is in flight, floored at
 * zero, and is zero whenever the cloud is marked unavailable. The two reserve methods check and
 * claim capacity under the object lock, but other counters change without it, so any capacity read
 * is only a snapshot. Two ProcessingStats record cloud and wcr timings, which updateRates turns
 * into per-minute rates.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.viewer.CloudObgeProcessingState;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

public class CloudRequestManager {
    /**
     * An AtomicInteger that never goes below zero through its own methods: decrement at 0 stays 0,
     * and setValue(-3) stores 0. increment has no upper clamp.
     */
    public static class Counter extends AtomicInteger {
        /**
         * The constructor goes through setValue, so a negative starting value also becomes 0.
         */
        public Counter (final int value) {
            this.setValue(value);
        }
        public void decrement() {
            for (;;) {
                int oldValue = get();
                // If another thread changed the value between get and compareAndSet, the loop
                // retries with the fresh value. For example, two threads decrementing 1 leave 0,
                // because the loser recomputes max(0, -1) = 0.
                if (compareAndSet(oldValue, Math.max(0, oldValue - 1))) {
                    break;
                }
            }
        }
        public void increment() {
            for (;;) {
                int oldValue = get();
                if (compareAndSet(oldValue, oldValue + 1)) {
                    break;
                }
            }
        }
        public void setValue(final int v) {
            // The clamp is applied once, before the loop, so every retry writes the same clamped
            // value.
            final int value = Math.max(0, v);
            for (;;) {
                int oldValue = get();
                if (compareAndSet(oldValue, value)) {
                    break;
                }
            }
        }
    }
    /**
     * Keeps a running count and the min, max and average durations in seconds, plus a per-minute
     * rate and its peak. Only addStat holds the instance lock.
     */
    public static class ProcessingStats {
        private static final long RATE_TIME_SLICE_MS = 60 * 1000;
        private long count = 0;
        private float timeMin = 0;
        private float timeMax = 0;
        private float timeAvg = 0;
        private long rateLastTimeMS = 0;
        private long rateLastCount = 0;
        private float rate = 0;
        private float rateMax = 0;

        public ProcessingStats() {
        }

        public void clear() {
            count = 0;
            timeMin = 0;
            timeMax = 0;
            timeAvg = 0;
            rateLastTimeMS = 0;
            rateLastCount = 0;
            rate = 0;
            rateMax = 0;
        }

        public String getStats() {
            return String.format("total/min/avg/max:  %s", getStatData());
        }
        public String getStatData() {
            return String.format("%d/%.3f/%.3f/%.3f", count, timeMin, timeAvg, timeMax);
        }
        public String getStatTimes() {
            return String.format("%.3f/%.3f/%.3f", timeMin, timeAvg, timeMax);
        }
        public synchronized void addStat(final long timeMS) {
            // Milliseconds become seconds, so 1500 ms is recorded as 1.5.
            final float time = (float)timeMS / 1000f;
            // The first sample seeds min, max and average, so the zeros left by construction or
            // clear() never count as a real minimum.
            if (count == 0) {
                timeMin = time;
                timeMax = time;
                timeAvg = time;
            } else {
                timeMin = Math.min(timeMin, time);
                timeMax = Math.max(timeMax, time);
                // Incremental mean: an average of 2.0 over 3 samples plus a new 6.0 gives (6 + 6)
                // / 4 = 3.0.
                timeAvg = ((timeAvg * (float)count) + time) / ((float)(count + 1));
            }
            count++;
        }

        /**
         * Update the current rate of processing as the count added since the last update divided
         *  by the number of minutes elapsed.
         * @return the current rate, in requests/minute
         */
        public float updateRate() {
            final long nowMS = System.currentTimeMillis();
            // The rate is recomputed only once at least a minute has passed since the last
            // recomputation; otherwise the cached rate is returned.
            if (nowMS >= (rateLastTimeMS + RATE_TIME_SLICE_MS)) {
                if (count > 0) {
                    final long countDelta = count - rateLastCount;
                    // Elapsed time is expressed in minutes. For example, 90 new samples over 90
                    // seconds give 90 / 1.5 = 60 per minute.
                    final float perTimeSlice = (float)(nowMS - rateLastTimeMS) / (float)RATE_TIME_SLICE_MS;
                    rate = (float)countDelta / perTimeSlice;
                    if (rate > rateMax) {
                        rateMax = rate;
                    }
                } else {
                    // With no samples ever recorded, the rate is 0.
                    rate = 0;
                }
                // The time and count at this point become the baseline for the next window.
                rateLastTimeMS = nowMS;
                rateLastCount = count;
            }
            return rate;
        }
        public String getRate() {
            return String.format("%.3f", rate);
        }
        public String getRateMax() {
            return String.format("%.3f", rateMax);
        }
    }

    /**
     * Starts false, so every capacity is 0 until setIsCloudAvailable(true) is called.
     */
    private final AtomicBoolean isCloudAvailable = new AtomicBoolean(false);
    private final Counter submittedCount = new Counter(0);
    private final Counter waitingCount = new Counter(0);
    private final Counter regenerateCount = new Counter(0);
    private final Counter waitingLowPriorityCount = new Counter(0);
    private final Counter pendingRegenerateCount = new Counter(0);
    private final Counter orphanCount = new Counter(0);
    private final Counter retryCount = new Counter(0);
    private final Counter queuedResponsesCount = new Counter(0);
    private final Counter activeResponsesCount = new Counter(0);

    private final ProcessingStats cloudStats = new ProcessingStats();
    private final ProcessingStats wcrStats = new ProcessingStats();

    private final int maxConcurrentRequests;
    private final int resultProcessingThreads;
    private final AtomicInteger throughput = new AtomicInteger(0);
    private String lastRatesStats = null;

    public CloudRequestManager(final int maxConcurrentRequests, final int resultProcessingThreads) {
        this.maxConcurrentRequests = maxConcurrentRequests;
        this.resultProcessingThreads = resultProcessingThreads;
        // initialize the throughput to the max concurrent requests;
        //  updateRates() adjusts it once stats are available.
        this.throughput.set(maxConcurrentRequests);
    }

    public int getMaxConcurrentRequests() {
        return maxConcurrentRequests;
    }
    public boolean isCloudAvailable() {
        return this.isCloudAvailable.get();
    }

    public void setIsCloudAvailable(final boolean tf) {
        // The loop ends at the first successful compareAndSet, which stores tf.
        for (;;) {
            boolean oldVal = this.isCloudAvailable.get();
            if (this.isCloudAvailable.compareAndSet(oldVal, tf)) {
                break;
            }
        }
    }

    /**
     * The capacity check and the increment happen under the lock as one step against other
     * reservers. Success counts the request as submitted, and failure counts it as waiting. For
     * example, with a maximum of 4, 3 submitted and 1 processing, capacity is 0, so waiting is
     * incremented and the method returns false.
     */
    public synchronized boolean reserveSubmitCapacity() {
        if (countSubmitCapacity() > 0) {
            getSubmittedCount().increment();
            return true;
        } else {
            getWaitingCount().increment();
        }
        return false;
    }

    /**
     * An error or a retryable outcome releases the submitted slot, and a retryable outcome also
     * adds one to the retry count. A plain success leaves the submitted count unchanged.
     */
    public void confirmSubmit(final boolean isError, final boolean isRetryable) {
        if (isError || isRetryable) {
            getSubmittedCount().decrement();
            if (isRetryable) {
                getRetryCount().increment();
            }
        }
    }

    /**
     * Grants the smaller of the requested and available capacity, and counts each granted unit as
     * a queued response so that later callers see less capacity. For example, with a maximum of
     * 10, 4 submitted and 3 processing, the available capacity is 3, so a request for 5 reserves 3
     * and queued rises by 3.
     */
    public synchronized int reserveProcessingCapacity(final int requestedCapacity) {
        int availableCapacity = countRequestCapacity();
        int reservedCapacity = 0;
        if (requestedCapacity <= availableCapacity) {
            // requested <= available, so return the requested amount
            reservedCapacity = requestedCapacity;
        } else if (availableCapacity > 0) {
            // requested > available, so return the available.
            reservedCapacity = availableCapacity;
        }
        if (reservedCapacity > 0) {
            // do not allow any other reservers the same capacity limit space
            IntStream.range(0, reservedCapacity).forEach(ii -> {
                this.getQueuedProcessingCount().increment();
            });
        }
        return reservedCapacity;
    }

    public Counter getSubmittedCount() {
        return submittedCount;
    }
    /**
     * Maps each of the five retry states to its counter; any other state throws
     * IllegalArgumentException, and a null state throws NullPointerException from the enum switch.
     */
    public Counter getCount(final DocTask.RetryState state) {
        switch(state) {
            case WAITING:
                return waitingCount;
            case RETRY:
                return retryCount;
            case REGENERATE:
                return regenerateCount;
            case WAITING_LOW_PRIORITY:
                return waitingLowPriorityCount;
            case PENDING_REGENERATE:
                return pendingRegenerateCount;
        }
        throw new IllegalArgumentException("Unexpected retry state: " + state);
    }
    public Counter getWaitingCount() {
        return waitingCount;
    }
    public Counter getRegenerateCount() {
        return regenerateCount;
    }
    public Counter getWaitingLowPriorityCount() {
        return waitingLowPriorityCount;
    }
    public Counter getPendingRegenerateCount() {
        return pendingRegenerateCount;
    }
    public Counter getRetryCount() {
        return retryCount;
    }
    public Counter getOrphanCount() {
        return orphanCount;
    }
    public int countPendingRequests() {
        // Pending means the orphaned count plus the five retry-state counters; submitted and
        // processing counts are not included.
        return orphanCount.get() + waitingCount.get() + retryCount.get() + regenerateCount.get() +
                waitingLowPriorityCount.get() + pendingRegenerateCount.get();
    }
    public Counter getActiveProcessingCount() {
        return activeResponsesCount;
    }
    public Counter getQueuedProcessingCount() {
        return queuedResponsesCount;
    }
    public int countProcessingResponses() {
        return activeResponsesCount.get() + queuedResponsesCount.get();
    }

    /**
     * Unlike submit capacity, processing capacity ignores submitted requests.
     */
    public int countProcessingCapacity() {
        if (!isCloudAvailable.get()) {
            return 0;
        }
        return Math.max(maxConcurrentRequests - countProcessingResponses(), 0);
    }

    public int countSubmitCapacity() {
        if (!isCloudAvailable.get()) {
            return 0;
        }
        // For example, with a maximum of 8, 3 submitted, 2 active and 1 queued, the result is 8 -
        // (3 + 3) = 2.
        return Math.max(maxConcurrentRequests - (submittedCount.get() + countProcessingResponses()), 0);
    }

    public int countRequestCapacity() {
        if (!isCloudAvailable.get()) {
            return 0;
        }
        // Uses the same formula as countSubmitCapacity.
        return Math.max(maxConcurrentRequests - (submittedCount.get() + countProcessingResponses()), 0);
    }

    public Counter getRequestCapacity() {
        // Returns a new, detached Counter, so changing it does not affect this manager.
        return new Counter(countRequestCapacity());
    }

    public String countStats() {
        return ":  cloudUp?  " + isCloudAvailable() +
                ":  waiting:  " + waitingCount.get() +
                ":  waiting (low priority):  " + waitingLowPriorityCount.get() +
                ":  regen:  " + regenerateCount.get() +
                ":  pendingRegenerate:  " + pendingRegenerateCount.get() +
                ";  retry:  " + retryCount.get() +
                ":  orphaned:  " + orphanCount.get() +
                ";  submitted:  " + submittedCount.get() +
                ";  processing:  " + countProcessingResponses() +
                ";  active:  " + activeResponsesCount.get() +
                ";  queued:  " + queuedResponsesCount.get() +
                ";  procCap:  " + countProcessingCapacity() +
                ";  subCap:  " + countSubmitCapacity() +
                ";  cap:  " + countRequestCapacity();
    }
    public ProcessingStats getCloudStats() {
        return cloudStats;
    }
    public ProcessingStats getWcrStats() {
        return wcrStats;
    }
    public String processingStats() {
        return String.format("cloud %s;  wcr %s", cloudStats.getStats(), wcrStats.getStats());
    }

    /**
     * Returns the rates string only when it differs from the last one returned; otherwise it
     * returns null.
     */
    public String updateRates() {
        final float cloudRate = getCloudStats().updateRate();
        final float wcrRate = getWcrStats().updateRate();
        if (wcrStats.timeAvg > 0) {
            // calc number of requests we can process at a time to maximize throughput.
            throughput.set((int) (60f / wcrStats.timeAvg) * resultProcessingThreads);
        }
        final String ratesStats = String.format("cloud: %.3f;  wcr:  %.3f;  wcrMax:  %.3f",
                cloudRate, wcrRate, getWcrStats().rateMax);
        if (!ratesStats.equals(lastRatesStats)) {
            lastRatesStats = ratesStats;
            return ratesStats;
        }
        return null;
    }

    /**
     * Both stats go back to their initial zeros, including the rate baselines.
     */
    public void resetProcessingTime() {
        cloudStats.clear();
        wcrStats.clear();
    }

    public CloudObgeProcessingState getCloudObgeProcessingState() {
        // The snapshot is built from separate counter reads, so its values may come from slightly
        // different moments. Each call also creates a new EskoCloudConvertService to check whether
        // the service is enabled.
        return new CloudObgeProcessingState(
            new EskoCloudConvertService().isEnabled(),
            isCloudAvailable(),
            waitingCount.get(),
            regenerateCount.get(),
            retryCount.get(),
            waitingLowPriorityCount.get(),
            pendingRegenerateCount.get(),
            submittedCount.get(),
            orphanCount.get(),
            activeResponsesCount.get(),
            queuedResponsesCount.get(),
            countSubmitCapacity(),
            countProcessingCapacity(),
            maxConcurrentRequests,
            resultProcessingThreads,
            cloudStats.getStatTimes(),
            wcrStats.getStatTimes(),
            cloudStats.getRate(),
            wcrStats.getRate(),
            wcrStats.getRateMax()
        );
    }
}
