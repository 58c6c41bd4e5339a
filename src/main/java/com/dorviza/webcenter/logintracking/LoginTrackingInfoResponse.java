/*
 * A plain mutable bean passed across the remote boundary: each field has a getter and setter, and
 * nothing is computed or checked here. LoginTrackingCleanupResponse extends it with a start date
 * and a completion flag, so a field added here also appears in every progress answer.
 */
package com.dorviza.webcenter.logintracking;

import com.dorviza.webcenter.graph.EntityReference;

import java.io.Serializable;

/**
 * How many records a cleanup with a given cutoff would offload, the archive they
 * go to and whether a cleanup is running.
 */
public class LoginTrackingInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private long cleanupDate;
	/**
	 * Counted apart from failed login records, matching the two flags of
	 * LoginTrackingCleanupRequest that choose which kind is offloaded.
	 */
	private long sessionTrackers;
	private long failedLoginRecords;
	private boolean running;
	private String guid;
	/**
	 * Null until a setter is called, so readers must allow for no archive.
	 */
	private EntityReference archive;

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

	public EntityReference getArchive() {
		return archive;
	}

	public void setArchive(EntityReference archive) {
		this.archive = archive;
	}
}
