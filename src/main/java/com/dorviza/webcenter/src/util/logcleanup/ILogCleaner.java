package com.dorviza.webcenter.src.util.logcleanup;

/**
 * Removes the log files of one kind that are older than the given number of days.
 */
public interface ILogCleaner {

	void cleanUp(int maxLogFileAgeInDays);
}
