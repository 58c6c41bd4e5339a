package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;

import java.io.Serializable;

/**
 * Every control operation takes a session id and a HistoryVersionComment. Only
 * getMigrationProgress and isRunning, which change nothing, omit the comment, and isRunning takes
 * no session.
 */
public interface FileAPIMigrationTM {
	String JNDI_NAME = "FileAPIMigrationTM";

	/**
	 * Scedules the migration to start as soon as it can,
	 *
	 * @param sessionId
	 * 	The session ID
	 */
	void scheduleMigration(String sessionId, String migrationType, HistoryVersionComment historyVersionComment);

    /**
	 * Resumes the migration of the juice20 file table data to file api filestore.
	 *
	 * @param sessionId
	 *            The session ID
	 */
	void resumeMigration(String sessionId, HistoryVersionComment historyVersionComment);

	/**
	 * Pauses the migration of the juice20 file table data to file api filestore.
	 *
	 * @param sessionId
	 *            The session ID
	 */
	void pauseMigration(String sessionId, HistoryVersionComment historyVersionComment);

	/**
	 * Clears the queue of scheduled tasks. Any tasks that are currently running and/or failed still appear in the migration status list returned by {@link #getMigrationProgress(String)}
	 *
	 * @param sessionId
	 * 	The session ID
	 */
	void clearScheduledMigrations(String sessionId, HistoryVersionComment historyVersionComment);

	/**
	 * Cleans up the old data left behind by the migration to file api filestore.
	 *
	 * @param sessionId
	 *            The session ID
	 */
	void cleanupOldMigrationData(String sessionId, HistoryVersionComment historyVersionComment);

	/**
	 * Gets the progress of the migration of the juice20 file table data to file
	 * api filestore.
	 *
	 * @param sessionId
	 *            The session ID
	 */
	String getMigrationProgress(String sessionId);

	/**
	 * Tells if migration of the juice file table data to file api filestore is running
	 *
	 * @return the running state of the migration and of the cleanup
	 */
	FileAPIMigrationRunningState isRunning();

	/**
	 * Two independent flags, so migration and cleanup can each be reported running or not. Record
	 * equality compares both flags.
	 */
	record FileAPIMigrationRunningState(boolean migration, boolean cleanup) implements Serializable {}

}
