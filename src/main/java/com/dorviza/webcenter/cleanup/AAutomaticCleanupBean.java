package com.dorviza.webcenter.cleanup;

import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.typeaware.CleanupProperties;

import jakarta.annotation.Nullable;
import jakarta.annotation.Resource;
import jakarta.enterprise.concurrent.CronTrigger;
import jakarta.enterprise.concurrent.ManagedScheduledExecutorService;
import jakarta.inject.Inject;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * Abstract base class for scheduled automatic cleanup beans.
 * Each concrete implementation manages one kind of data and shares the common scheduling logic.
 */
public abstract class AAutomaticCleanupBean {

    /**
     * Supplies the thread context that each scheduled run executes in.
     */
    @Inject
    protected WCRThreadContext threadContext;

    @Inject
    protected ProfileDefaultTMBean profileDefaultTMBean;

    @Resource(lookup = "java:jboss/ee/concurrency/scheduler/default")
    private ManagedScheduledExecutorService scheduler;

    /**
     * Holds the handle of the task currently scheduled; null when nothing is scheduled.
     */
    private final AtomicReference<ScheduledFuture<?>> scheduledFuture = new AtomicReference<>();

    /** The cron schedule that is currently applied to the running scheduler, or null if nothing is scheduled. */
    @Nullable
    private String lastCronSchedule;

    /** The minimum age in days that is currently applied to the running scheduler, or -1 if nothing is scheduled. */
    private int lastMinimumAgeDays;

    /** Returns the logger used for log messages. */
    protected abstract Logger getLogger();

    /** Loads the configured cleanup properties. */
    protected abstract CleanupProperties loadCleanupProperties();

    /** Name used to identify the scheduled task. */
    protected abstract String getTaskNamePrefix();

    /**
     * Returns {@code true} when automatic task scheduling is enabled.
     */
    protected boolean shouldSchedule() {
        return true;
    }

    /**
     * Performs the actual cleanup for the given minimum age and execution date string.
     */
    protected abstract void executeCleanup(int minimumAgeDays, String executionDate);

    /**
     * Calculates the next run time for a cron schedule.
     *
     * @param cronSchedule the cron schedule to parse.
     * @return the next run time for the given cron schedule.
     */
    protected Date getNextRunDate(String cronSchedule) {
        CronTrigger cronTrigger = new CronTrigger(cronSchedule, ZoneId.systemDefault());
        // A null last execution asks the trigger for the first matching time after now.
        return cronTrigger.getNextRunTime(null, new Date());
    }

    /**
     * Returns scheduling information comparing the current configuration with the applied schedule.
     *
     * @return scheduling information for the automatic cleanup.
     */
    public CleanupSchedulingInfo getSchedulingInfo() {
        CleanupProperties properties = loadCleanupProperties();
        String cronSchedule = properties.cronScheduleValue().orElse(null);
        int minimumAgeDays = properties.minimumAgeDaysValue();
        Long nextCleanupEpochMillis = null;

        if (lastCronSchedule != null) {
            // Computed from the applied schedule, not the configured one, so it stays null while
            // nothing is scheduled.
            nextCleanupEpochMillis = getNextRunDate(lastCronSchedule).toInstant().toEpochMilli();
        }

        // In sync either when cleanup is switched off (negative age) and no task exists, or when
        // the configured cron and age equal the applied ones.
        boolean nothingScheduledAsExpected = minimumAgeDays < 0 && scheduledFuture.get() == null;
        boolean scheduledInfoConsistent = Objects.equals(cronSchedule, lastCronSchedule)
                && minimumAgeDays == lastMinimumAgeDays;
        boolean configInSync = nothingScheduledAsExpected || scheduledInfoConsistent;

        return new CleanupSchedulingInfo(cronSchedule, minimumAgeDays, nextCleanupEpochMillis, configInSync);
    }

    private void cancelScheduledTask() {
        // getAndSet ensures a given future is cancelled by only one caller; cancel(true) also
        // interrupts a run in progress.
        ScheduledFuture<?> old = scheduledFuture.getAndSet(null);
        if (old != null) {
            old.cancel(true);
        }
        // Resetting the applied state makes the next scheduleAutomaticCleanup treat the
        // configuration as changed, unless it is a null cron with age -1.
        lastCronSchedule = null;
        lastMinimumAgeDays = -1;
    }

    /**
     * Reads the current configuration and re-schedules the cleanup task if the settings have changed (or if
     * {@link #shouldSchedule()} returns false, cancels any existing scheduled task).
     */
    public void scheduleAutomaticCleanup() {
        // A disabled bean always cancels, whatever the configuration says.
        if (!shouldSchedule()) {
            cancelScheduledTask();
            return;
        }

        CleanupProperties properties = loadCleanupProperties();
        String cronSchedule = properties.cronScheduleValue().orElse(null);
        int minimumAgeDays = properties.minimumAgeDaysValue();

        // Skip rescheduling when the configuration hasn't changed.
        if (Objects.equals(cronSchedule, lastCronSchedule)
                && Objects.equals(minimumAgeDays, lastMinimumAgeDays)) {
            getLogger().fine("Cleanup properties unchanged, skipping reschedule");
            return;
        }

        // Cancel any previously scheduled task before re-scheduling.
        cancelScheduledTask();

        // The old task is already cancelled here, so switching the age negative or dropping the
        // cron stops cleanup rather than leaving the previous schedule running.
        if (minimumAgeDays < 0) {
            getLogger().info("Automatic cleanup is not configured (minimumAgeDays < 0)");
            return;
        }
        if (cronSchedule == null) {
            getLogger().warning("Automatic cleanup has an invalid cron schedule");
            return;
        }

        CronTrigger cronTrigger = new CronTrigger(cronSchedule, ZoneId.systemDefault());
        scheduledFuture.set(scheduler.schedule(() -> {
            // Local time in the system zone at second precision, 24-hour clock; it also forms the
            // task name suffix after the prefix and "-".
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            String executionDate = (new Date()).toInstant().atZone(ZoneId.systemDefault()).format(formatter);
            // Runs as the workflow user. The age is captured when the task is scheduled, so later
            // configuration changes only apply after rescheduling.
            threadContext.execute(AccessControlMgr.getWorkflowUserAco().getEncryptedValue(),
                                  getTaskNamePrefix() + "-" + executionDate,
                                  () -> executeCleanup(minimumAgeDays, executionDate));
        }, cronTrigger));
        getLogger().info(() -> "Scheduled automatic cleanup with cron '" + cronSchedule + "' and cutoff " + minimumAgeDays + " days");
        // Recorded only after scheduling succeeded; getSchedulingInfo and the unchanged check
        // compare against these.
        lastCronSchedule = cronSchedule;
        lastMinimumAgeDays = minimumAgeDays;
    }
}
