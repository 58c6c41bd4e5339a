package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * One step of a migration of the files of a source accessor; MigrationAction runs its steps in
 * order and reports their progress.
 */
public abstract class AMigrationAction {
	/**
	 * Read from a system property; defaults to 500.
	 */
	protected static final int BATCH_SIZE = Integer.getInteger("com.dorviza.webcenter.accessormigration.batch", 500);

	/** What a user did to the running migrations. */
	public enum ActionType {
		PAUSE, RESUME
	}

	protected final String sourceAccessorID;
	protected int totalAmountOfFiles = -1;
	/**
	 * Stays -1 until the first count, and getJSON reports it as progress.
	 */
	protected int filesLeft = -1;
	protected Timestamp startTime;
	protected Timestamp endTime;

	protected AMigrationAction(final String sourceAccessorID) {
		this.sourceAccessorID = sourceAccessorID;
	}

	public abstract void performMigration(final AppContext ctx, final AtomicBoolean isRunning) throws Exception;

	/** Removes what the migration left behind on the source. */
	public abstract void cleanup(final AppContext ctx);

	abstract MigrationAction.MigrationType getMigrationType();

	public Timestamp getEndTime() {
		return endTime;
	}

	public JSONObject getJSON() {
		final JSONObject json = new JSONObject();
		json.put("type", getMigrationType().name());
		json.put("sourceID", sourceAccessorID);
		json.put("totalAmountOfFiles", totalAmountOfFiles);
		json.put("filesLeft", filesLeft);
		json.put("startTime", startTime);
		json.put("endTime", endTime);
		return json;
	}
}
