/*
 * Moves every file pointer of one source accessor to the active accessor of its asset type, in
 * batches of BATCH_SIZE. For each pointer it copies the file data. Then, in one sub-transaction,
 * it points the record at the new location and inserts a copy of the old record under an ID
 * starting with MIGRATED_FP_ID_PREFIX; cleanup later deletes the files of those copies. The shared
 * isRunning flag is checked before each file, and filesLeft, startTime and endTime feed getJSON
 * for progress reports.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AccessorMigrationAction {
	private static final Logger logger = LogMgr.getLogger(AccessorMigrationAction.class);
	static final String MIGRATED_FP_ID_PREFIX = "99999";
	protected static final int BATCH_SIZE = Integer.getInteger("com.dorviza.webcenter.accessormigration.batch", 500);

	public enum ActionType {
		PAUSE, RESUME
	};

	protected final String sourceID;
	/**
	 * Stays -1 until performMigration first counts the remaining files.
	 */
	protected int filesLeft = -1;
	protected Timestamp startTime;
	protected Timestamp endTime;

	public AccessorMigrationAction(String sourceID) {
		this.sourceID = sourceID;
	}

	public void performMigration(AppContext ctx, AtomicBoolean isRunning) throws Exception {
		try {
			int missingFileCounter = 0;
			startTime = new Timestamp(System.currentTimeMillis());
			FilePointerDB filePointerDB = new FilePointerDB();
			AccessorDB accessorDB = new AccessorDB();
			Accessor sourceAccessor = accessorDB.load(ctx, sourceID);
			filesLeft = filePointerDB.getAmountOfFilesLeftToMigrate(ctx, sourceID);
			Map<String, Accessor> activeAccessors = new HashMap<>();
			while (filesLeft > 0) {
				// Missing files get no database update and so remain in the set to migrate;
				// missingFileCounter is passed with BATCH_SIZE when each batch is loaded.
				for (FilePointer sourceFilePointer : filePointerDB.loadFilePointersToMigrateOfAccessor(ctx, sourceID, missingFileCounter, BATCH_SIZE)) {
					if (!isRunning.get()) {
						return;
					}
					String migratedFilePointerID = getDanglingFilePointerID(sourceFilePointer.getObjectID());
					// A leftover migrated record for this pointer aborts the whole run before its
					// data is copied.
					if (filePointerDB.filePointerExists(ctx, migratedFilePointerID)) {
						// this should never occur, as all leftover artifacts should have been removed when previous attempt to migrate all files failed..
						logger.log(Level.WARNING, "Unable to migrate source\"" + sourceID + "\" because of already existing record: " + migratedFilePointerID);
						throw new WebCenterRemoteException(FileAPIErrorTags.ACCESSOR_MIGRATION_IMPOSSIBLE);
					}
					// Caches each target accessor by ID so it is loaded only once per run.
					Accessor targetAccessor = activeAccessors.computeIfAbsent(sourceFilePointer.getAssetType().getActiveAccessorID(), accessorID -> accessorDB.load(ctx, accessorID));
					FilePointer resultFilePointer = createFilePointerInAccessor(sourceFilePointer, targetAccessor);
					RemoteFile source = new RemoteFile(sourceAccessor, sourceFilePointer);
					RemoteFile target = new RemoteFile(targetAccessor, resultFilePointer);
					// When source and target resolve to the same place, only the pointer record is
					// updated: there is no copy and no migrated record, and filesLeft is corrected
					// by the recount after the batch.
					if (!source.isSameLocation(target)) {
						try {
							source.copyTo(target);
							// Both writes commit together; on failure they are rolled back, and
							// the outer catch deletes the copied data before rethrowing.
							SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
							try {
								filePointerDB.update(ctx, resultFilePointer);
								sourceFilePointer.setModified(true);
								filePointerDB.insert(ctx, migratedFilePointerID, sourceFilePointer);
								transaction.commit();
								filesLeft--;
							} catch (Exception e) {
								transaction.rollback();
								throw e;
							} finally {
								transaction.close();
							}
						} catch (FileDoesNotExistException e) {
							String errorMsg = String.format("File not found exception encountered when copying source FilePointer > %s", source.toString());
							handleMigrationStepError(String.format("%s > %s", "AccessorMigrationAction::performMigration", errorMsg), e, target);
							filesLeft--;
							missingFileCounter++;
						} catch (Exception e) {
							handleMigrationStepError("AccessorMigrationAction::performMigration", e, target);
							throw e;

						}
					}
					else {
						filePointerDB.update(ctx, resultFilePointer);
					}
				}
				// Missing files stay in the database count, so they are subtracted: 12 remaining
				// with 2 missing gives 10 and the loop continues, while 2 remaining with 2 missing
				// ends it.
				filesLeft = filePointerDB.getAmountOfFilesLeftToMigrate(ctx, sourceID) - missingFileCounter;
			}
			if (missingFileCounter > 0) {
				throw new WebCenterRemoteException(FileAPIErrorTags.MISSING_FILES_DURING_MIGRATION.parameterize(missingFileCounter));
			}
		} finally {
			endTime = new Timestamp(System.currentTimeMillis());
		}
	}

	/**
	 * Deletion failures are only logged, so the caller's original exception is the one that
	 * propagates.
	 */
	private void handleMigrationStepError(String logMsg, Exception e, RemoteFile rfToDelete) {
		logger.log(Level.SEVERE, logMsg, e);
		try {
			rfToDelete.deleteDocumentData();
		} catch (Exception e2) {
			logger.log(Level.SEVERE, "AccessorMigrationAction::performMigration", e2);
		}
	}

	/**
	 * The clone keeps the object ID and name; only the location, which the target accessor
	 * computes from them, and the accessor ID change.
	 */
	private FilePointer createFilePointerInAccessor(FilePointer pointer, Accessor accessor) {
		FilePointer filePointer = pointer.clone();
		filePointer.setLocation(accessor.getLocation(filePointer.getObjectID(), filePointer.getName()));
		filePointer.setAccessorID(accessor.getObjectID());
		return filePointer;
	}

	/**
	 * Replaces the first five characters of the object ID with the prefix, so 12345abc becomes
	 * 99999abc; an ID shorter than five characters makes substring throw.
	 */
	private String getDanglingFilePointerID(String objectID) {
		return MIGRATED_FP_ID_PREFIX + objectID.substring(5);
	}

	public Timestamp endTime() {
		return endTime;
	}

	/**
	 * A failure on one file is logged and the loop moves on, so one bad entry does not stop the
	 * rest.
	 */
	public void cleanup(AppContext ctx) {
		try {
			List<String> danglingFilePointers = new FilePointerDB().findAllMigratedFilePointersOfAccessor(ctx, sourceID);
			RemoteFileDB remoteFileDB = new RemoteFileDB();
			for (String filePointerID : danglingFilePointers) {
				try {
					RemoteFile file = remoteFileDB.getRemoteFileByFilePointerID(ctx, filePointerID, false);
					file.delete(ctx);
				} catch (FileDoesNotExistException e) {
					logger.log(Level.SEVERE, "AccessorMigrationAction::cleanup, SHOULD NEVER HAPPEN", e);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "FileAPI::cleanup", e);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "FileAPI::cleanup", e);
		}

	}

	public JSONObject getJSON() {
		JSONObject json = new JSONObject();
		json.put("filesLeft", filesLeft);
		json.put("sourceID", sourceID);
		json.put("startTime", startTime);
		json.put("endTime", endTime);
		return json;
	}

	public String getSourceID() {
		return sourceID;
	}
}
