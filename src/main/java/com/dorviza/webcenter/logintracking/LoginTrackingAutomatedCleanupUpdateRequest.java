package com.dorviza.webcenter.logintracking;

import java.io.Serializable;

/**
 * New automatic login tracking cleanup settings with the history comment of the change.
 */
public record LoginTrackingAutomatedCleanupUpdateRequest(String cronSchedule, int minimumAgeDays, String versionComment)
		implements Serializable {
}
