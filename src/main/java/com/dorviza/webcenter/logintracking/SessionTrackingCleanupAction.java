/*
 * Fills in the session-tracker details for the shared cleanup action: records are exported as
 * "Session_Trackers" into the login-tracking archive folder. Records older than the cutoff are
 * counted and streamed from SessionTrackerDB, each one's logout time is noted in the metadata, and
 * they are then deleted by the given record keys.
 */
package com.dorviza.webcenter.logintracking;

import com.dorviza.webcenter.archive.WebCenterArchiveProjectTMBean;
import com.dorviza.webcenter.dal.login.OffloadSessionTracker;
import com.dorviza.webcenter.dal.login.SessionTrackerDB;
import com.dorviza.webcenter.graph.EntityReference;
import com.mysema.commons.lang.CloseableIterator;

import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.Set;

public class SessionTrackingCleanupAction extends ACleanupAction<OffloadSessionTracker> {
	@Inject
	private SessionTrackerDB sessionTrackerDB;
	/**
	 * Version number passed into each run's metadata to identify the CSV layout written for these
	 * records.
	 */
	private final int csvVersion = 1;

	public SessionTrackingCleanupAction() {
		super("Session_Trackers", WebCenterArchiveProjectTMBean.Folders.LOGIN_TRACKING, SessionTrackerDB.offloadDefinition);
	}

	@Override
	public long countOffloadRecords(Timestamp cutoff) {
		return sessionTrackerDB.countOffloadRecords(cutoff);
	}

	@Override
	protected CloseableIterator<OffloadSessionTracker> getRecordIterator(CleanupActionMetadata metadata, Timestamp cutoff) {
		return sessionTrackerDB.selectOffloadRecords(cutoff);
	}

	@Override
	protected void onRecord(OffloadSessionTracker data, CleanupActionMetadata metadata) {
		// The logout time in epoch millis is recorded for each exported tracker.
		metadata.addRecord(data.getLogoutTime().getTime());
	}

	@Override
	protected CleanupActionMetadata createMetadata(EntityReference archive, Timestamp cutoff) {
		return createMetadata(csvVersion, cutoff.toInstant());
	}

	@Override
	protected void deleteRecords(CleanupActionMetadata metadata, Set<String> records) {
		sessionTrackerDB.delete(records);
	}
}
