package com.dorviza.webcenter.cleanup;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.util.Optional;

/**
 * Scheduling information for an automatic cleanup bean.
 *
 * @param cronSchedule the configured cron schedule (may be null).
 * @param minimumAgeDays minimum age in days considered for cleanup.
 * @param nextCleanupEpochMillis the epoch time in milliseconds when the next automatic cleanup run is scheduled
 *                               (may be null).
 * @param configInSync true when the configuration is in sync with the current automatic cleanup
 *                               schedule (i.e. the configuration matches the applied cron and age).
 */
public class CleanupSchedulingInfo implements Serializable {
    @Nullable
    private final String cronSchedule;
    /**
     * A negative value means automatic cleanup is switched off in the bean that produces this
     * info.
     */
    private final int minimumAgeDays;
    @Nullable
    private final Long nextCleanupEpochMillis;
    private final boolean configInSync;

    /**
     * Immutable snapshot; null cron and null next run are allowed and are exposed as empty
     * Optionals.
     */
    public CleanupSchedulingInfo(@Nullable String cronSchedule, int minimumAgeDays,
                                 @Nullable Long nextCleanupEpochMillis, boolean configInSync) {
        this.cronSchedule = cronSchedule;
        this.minimumAgeDays = minimumAgeDays;
        this.nextCleanupEpochMillis = nextCleanupEpochMillis;
        this.configInSync = configInSync;
    }

    public Optional<String> cronSchedule() {
        return Optional.ofNullable(cronSchedule);
    }

    public int minimumAgeDays() {
        return minimumAgeDays;
    }

    public Optional<Long> nextCleanupEpochMillis() {
        return Optional.ofNullable(nextCleanupEpochMillis);
    }

    /**
     * False when the configuration changed but the running schedule has not yet been updated.
     */
    public boolean configInSync() {
        return configInSync;
    }
}
