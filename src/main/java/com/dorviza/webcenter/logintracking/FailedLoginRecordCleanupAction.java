/*
 * Concrete cleanup for failed-login records. It writes zips named with the Failed_Login_Records
 * prefix into the FAILED_LOGIN_RECORDS archive folder, takes its CSV columns from the offload
 * mapping in FailedLoginRecordDB, and hands counting, selection and deletion to that DAO.
 */
package com.dorviza.webcenter.logintracking;

import com.dorviza.webcenter.archive.WebCenterArchiveProjectTMBean;
import com.dorviza.webcenter.dal.login.FailedLoginRecordDB;
import com.dorviza.webcenter.dal.login.OffloadFailedLoginRecord;
import com.dorviza.webcenter.graph.EntityReference;
import com.mysema.commons.lang.CloseableIterator;

import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.Set;

public class FailedLoginRecordCleanupAction extends ACleanupAction<OffloadFailedLoginRecord> {

    @Inject
	private FailedLoginRecordDB failedLoginRecordDB;

	/**
	 * Written as the metadata version of every export this class produces.
	 */
	private final int csvVersion = 1;

    public FailedLoginRecordCleanupAction() {
        super("Failed_Login_Records", WebCenterArchiveProjectTMBean.Folders.FAILED_LOGIN_RECORDS, FailedLoginRecordDB.offloadDefinition);
    }

    @Override
	public long countOffloadRecords(final Timestamp cutoff) {
		return failedLoginRecordDB.countOffloadRecords(cutoff);
    }

    @Override
    protected void onRecord(OffloadFailedLoginRecord data, CleanupActionMetadata metadata) {
		// Passes the login time in milliseconds, so the metadata's first and last entries span the
		// exported login times.
		metadata.addRecord(data.getLoginTime().getTime());
    }

    @Override
	protected CleanupActionMetadata createMetadata(final EntityReference archive, final Timestamp cutoff) {
    	// The archive reference is not used here; only the version and the cutoff go into the
    	// metadata.
    	return createMetadata(csvVersion, cutoff.toInstant());
    }

	@Override
	protected CloseableIterator<OffloadFailedLoginRecord> getRecordIterator(final CleanupActionMetadata metadata, final Timestamp cutoff) {
		return failedLoginRecordDB.selectOffloadRecords(cutoff);
	}

	@Override
	protected void deleteRecords(final CleanupActionMetadata metadata, final Set<String> records) {
		// Deletes by the object IDs collected while the CSV was written.
		failedLoginRecordDB.delete(records);
	}
}
