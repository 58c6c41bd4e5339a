/*
 * Runs the shared loop that moves pointed-to data from a source accessor to each asset type's
 * active accessor, leaving subclasses to supply the pointer store, the target pointer and the copy
 * step. For each pointer it copies the data when source and target locations differ, then in one
 * sub transaction updates the pointer to the target and inserts the old pointer under a dangling
 * ID built from MIGRATED_FP_ID_PREFIX. cleanup later walks those migrated pointers and lets the
 * subclass delete each one's data. Missing source files are skipped, counted and reported together
 * at the end.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class MigrationActionSkeleton<T extends IMigratableLocation<T>, P extends IPointer> extends AMigrationAction {
	private static final Logger logger = LogMgr.getLogger(MigrationActionSkeleton.class);

	/**
	 * Replaces the first five characters of a pointer's object ID to form its dangling ID, so an
	 * ID like 12345ABC becomes 99999ABC; object IDs shorter than five characters make substring
	 * throw.
	 */
	static final String MIGRATED_FP_ID_PREFIX = "99999";

	protected MigrationActionSkeleton(final String sourceAccessorID) {
		super(sourceAccessorID);
	}

	@Override
	public void performMigration(final AppContext ctx, final AtomicBoolean isRunning) throws Exception {
		try {
			// Rows whose source file was missing stay unmigrated, so this count is passed as the
			// query offset to skip past them and is subtracted from the remaining count.
			int missingFileCounter = 0;
			startTime = new Timestamp(System.currentTimeMillis());
			final IPointerDB<P> pointerDB = getPointerDB();

			final AccessorDB accessorDB = new AccessorDB();
			final Accessor sourceAccessor = accessorDB.load(ctx, sourceAccessorID);

			totalAmountOfFiles = pointerDB.getAmountOfFilesLeftToMigrate(ctx, sourceAccessor);
			filesLeft = totalAmountOfFiles;
			
			// Caches target accessors by active accessor ID so each is loaded once per run.
			final Map<String, Accessor> activeAccessors = new HashMap<>();

			while (filesLeft>0) {
				
				final List<P> pointerList = pointerDB.loadPointersToMigrateOfAccessor(ctx, sourceAccessor, missingFileCounter, BATCH_SIZE);

				for (final P sourcePointer : pointerList) {
					if (!isRunning.get()) {
						return;
					}
					final String migratedPointer = getDanglingPointerID(sourcePointer.getObjectID());
					// Refuses to migrate when the dangling ID is already taken, before any data is
					// copied.
					if (pointerDB.pointerExists(ctx, migratedPointer)) {
						logger.log(Level.WARNING, () ->
						String.format("Unable to migrate source\"%s\" because of already existing record: %s", sourceAccessor, migratedPointer));
						throw new WebCenterRemoteException(FileAPIErrorTags.ACCESSOR_MIGRATION_IMPOSSIBLE);
					}

					final Accessor targetAccessor = activeAccessors.computeIfAbsent(
							sourcePointer.getAssetType().getActiveAccessorID(),
							accessorID->accessorDB.load(ctx, accessorID));
					
					final P targetPointer = getTargetPointer(sourcePointer, targetAccessor);
					final T source = source(sourceAccessor, sourcePointer);
					final T target = target(targetAccessor, targetPointer);

					// Copy to other location first
					if (!source.isSameLocation(target)) {
						try {
							// The copy happens before the sub transaction, so when a database step
							// fails afterwards, handleMigrationStepError deletes the copied data
							// from the target.
							copy(source, target);
							final SubTransaction subTransaction = SubTransaction
									.getSubTransaction(ctx.getConnection());
							try {
								pointerDB.update(ctx, targetPointer);
								sourcePointer.setModified(true);
								pointerDB.insert(ctx, migratedPointer, sourcePointer);
								subTransaction.commit();
								--filesLeft;
							} catch (final Exception e) {
								subTransaction.rollback();
								throw e;
							} finally {
								subTransaction.close();
							}

						} catch (final FileDoesNotExistException e) {
							final String errorMsg = String.format("File not found exception encountered when copying source FilePointer > %s",
									source.toString());
							handleMigrationStepError(String.format("%s > %s", "AccessorMigrationActionSkeleton::performMigration", errorMsg), e, target);
							// A missing file does not stop the run: it is counted and the loop
							// moves on.
							--filesLeft;
							++missingFileCounter;
						} catch (final Exception e) {
							handleMigrationStepError("AccessorMigrationActionSkeleton::performMigration", e, target);
							throw e;
						}
					} else {
						// Same location: only the pointer is updated, with no dangling copy and no
						// decrement.
						pointerDB.update(ctx, targetPointer);
					}
				}
				
				// Example: with 10 rows still reported and 3 missing so far, filesLeft becomes 7;
				// the loop ends when only the missing rows remain.
				filesLeft = pointerDB.getAmountOfFilesLeftToMigrate(ctx, sourceAccessor)-missingFileCounter;
			}
			
			// Missing files surface as one error carrying their count, raised after every other
			// row has been handled.
			if(missingFileCounter > 0) {
				throw new WebCenterRemoteException(FileAPIErrorTags.MISSING_FILES_DURING_MIGRATION.parameterize(missingFileCounter));
			}
		}finally {
			endTime = new Timestamp(System.currentTimeMillis());
		}
	}

	protected abstract IPointerDB<P> getPointerDB();
	protected abstract P getTargetPointer(final P sourcePointer, final Accessor targetAccessor);
	protected abstract T source(final Accessor sourceAccessor, final P sourcePointer);
	protected abstract T target(final Accessor targetAccessor, final P targetPointer);
	protected abstract void copy(final T source, final T target) throws FileDoesNotExistException;

	private String getDanglingPointerID(final String objectID) {
		return MIGRATED_FP_ID_PREFIX + objectID.substring(5);
	}

	/**
	 * Logs the failure and deletes the target's data; a failure while deleting is only logged, so
	 * the caller still handles the original error.
	 */
	private void handleMigrationStepError(final String logMsg, final Exception e,
			final T rfToDelete) {
		logger.log(Level.SEVERE, logMsg, e);

		try {
			rfToDelete.deleteData();
		} catch (final Exception e2) {
			logger.log(Level.SEVERE, "AccessorMigrationActionSkeleton::performMigration", e2);
		}
	}

	@Override
	public final void cleanup(final AppContext ctx) {
		try {
			for (final String filePointerID : getPointerDB().findAllMigratedPointersOfAccessor(ctx, sourceAccessorID)) {
				try {
					cleanupRow(ctx, filePointerID);
				} catch (final FileDoesNotExistException e) {
					logger.log(Level.SEVERE, "AccessorMigrationActionSkeleton::cleanup, SHOULD NEVER HAPPEN", e);
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "AccessorMigrationActionSkeleton::cleanup", e);
				}
			}
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "AccessorMigrationActionSkeleton::cleanup", e);
		}
	}

	protected abstract void cleanupRow(final AppContext ctx, final String pointerID) throws FileDoesNotExistException, SQLException;
}
