package com.dorviza.webcenter.logintracking;

import java.io.Serializable;

/**
 * The automatic login tracking cleanup settings, the next run (epoch milliseconds) and the
 * server's GMT offset to read it against.
 */
public record LoginTrackingAutomatedCleanupPropertiesResponse(String cronSchedule, int minimumAgeDays, Long nextCleanup,
		String gmtOffset) implements Serializable {
}
