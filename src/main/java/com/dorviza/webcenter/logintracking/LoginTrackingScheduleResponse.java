/*
 * A mutable serializable bean with the cutoff, count, running and guid fields of
 * LoginTrackingInfoResponse but no archive. It does not extend that class, so a field added to one
 * is not added to the other.
 */
package com.dorviza.webcenter.logintracking;

import java.io.Serializable;

/**
 * The answer to a cleanup request: whether a cleanup now runs and the ID to follow it by.
 */
public class LoginTrackingScheduleResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private long cleanupDate;
	private long sessionTrackers;
	private long failedLoginRecords;
	private boolean running;
	/**
	 * Null until set; the counts and cutoff read as 0 until set.
	 */
	private String guid;

	public long getCleanupDate() {
		return cleanupDate;
	}

	public void setCleanupDate(long cleanupDate) {
		this.cleanupDate = cleanupDate;
	}

	public long getSessionTrackers() {
		return sessionTrackers;
	}

	public void setSessionTrackers(long sessionTrackers) {
		this.sessionTrackers = sessionTrackers;
	}

	public long getFailedLoginRecords() {
		return failedLoginRecords;
	}

	public void setFailedLoginRecords(long failedLoginRecords) {
		this.failedLoginRecords = failedLoginRecords;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
