package com.dorviza.webcenter.typeaware;

import jakarta.enterprise.concurrent.CronTrigger;

import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;

/**
 * Interface to define how a source can be cleaned up
 * 
 */
public interface CleanupProperties {

    String CRON_FIRST_SATURDAY_AT_2AM = "0 2 1-7 * 6";

    /** Indicator that the cleanup mechanism is disabled. */
    int DISABLED = -1;

    /**
     * Get the cron expression that defines the periodic execution of the cleanup mechanism.
     *
     * @return - cron expression, empty if disabled
     */
    Optional<String> cronScheduleValue();

    /**
     * Get the minimum number of days before files can be removed.
     *
     * @return - number of days, {@link #DISABLED} for no cleanup
     */
    int minimumAgeDaysValue();
    
    /**
     * A schedule is valid only if CronTrigger accepts it in the server's default zone and can
     * compute a next run from now. Any exception means invalid.
     */
    default boolean isValidCronSchedule(String cronSchedule) {
        try {
            final CronTrigger trigger = new CronTrigger(cronSchedule, ZoneId.systemDefault());
            trigger.getNextRunTime(null, new Date());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
