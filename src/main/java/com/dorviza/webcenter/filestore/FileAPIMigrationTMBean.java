/*
 * Runs queued accessor migrations from the head of an in-memory queue on a background executor,
 * and cleans up their leftover data either on demand or from a container timer. Migrations live
 * both in the database and in scheduledMigrations, and onStartup refills the queue from stored
 * unfinished ones. The isMigrationRunning flag and the pauseGeneration counter are shared by the
 * admin methods and the runner. A pause bumps the counter, and a runner keeps going only while the
 * flag is set and the counter still matches the value it read at start. Each finished migration
 * arms a single-action timer for automatic cleanup.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRAnonymous;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationAddedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationStateChangedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.AccessorMigrationsClearedEvent;
import com.dorviza.webcenter.eventbus.event.filestore.OldAccessorMigrationsCleanedUpEvent;
import com.dorviza.webcenter.filestore.MigrationAction.MigrationType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class-wide write lock serializes container calls, but the runner and cleanup tasks run on
 * executor threads outside that lock, which is why the shared state uses atomics and a concurrent
 * queue.
 */
@Startup
@Singleton(name = "FileAPIMigrationTM")
@Remote(FileAPIMigrationTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.WRITE)
public class FileAPIMigrationTMBean implements FileAPIMigrationTM {
	private static final Logger logger = LogMgr.getLogger(FileAPIMigrationTMBean.class);
	/**
	 * Read in seconds from a system property and converted to milliseconds: the default 3600 gives
	 * 3600000, and a property of 120 gives 120000. It is both the timer delay and the age a
	 * completed migration must reach before timed cleanup; values of zero or less stop any timer
	 * from being created.
	 */
	private static final Long AUTOMATIC_CLEANUP_TIMER = Long.getLong("com.dorviza.webcenter.fileapi.migration.timer", 60 * 60) * 1000; // default 1 hour

	private final ScheduledExecutorService migrationService = AsyncHelper.getHelper().getNamedScheduledExecutorService("FileAPIMigrationBean-Migration-Async", 1, true);
	private final ScheduledExecutorService cleanupService = AsyncHelper.getHelper().getNamedScheduledExecutorService("FileAPIMigrationBean-Cleanup-Async", 1, true);

	@Resource
	private TimerService timerServ;

	private final AtomicBoolean isMigrationRunning = new AtomicBoolean(false);
	private final AtomicBoolean isCleanupRunning = new AtomicBoolean(false);
	/**
	 * A runner captures this at start and stops touching the queue once it differs, even if a
	 * later resume sets isMigrationRunning again.
	 */
	private final AtomicInteger pauseGeneration = new AtomicInteger();

	private final Queue<AccessorMigration> scheduledMigrations = new ConcurrentLinkedQueue<>();

	@EJB
	private EventBusBean eventBusBean;

	@PostConstruct
	public void onStartup(){
		EjbSetup.withContextNoReturn((ctx) -> {
			final AccessorMigrationMap migrationMap = new AccessorMigrationDB().loadMigrations(ctx);
			// Computed before filling the queue: a runner is started only if at least one stored
			// scheduled migration is not paused, so a fully paused queue stays idle until a
			// resume.
			final boolean shouldStart=migrationMap.scheduledMigrations().stream().anyMatch((m)->!m.isPause());
			scheduledMigrations.addAll(migrationMap.scheduledMigrations());
			logger.log(Level.INFO, String.format("FileAPIMigrationTMBean::startup. Scheduled Migrations (%d), Completed Migrations (%d), Migrations in Error (%d)",
					scheduledMigrations.size(),migrationMap.completedMigrations().size(),migrationMap.migrationsInError().size()));

			if(CollectionUtils.checkForValue(migrationMap.completedMigrations()) && AUTOMATIC_CLEANUP_TIMER > 0){
				timerServ.createSingleActionTimer(AUTOMATIC_CLEANUP_TIMER, new TimerConfig(null, false));
			}
			// The flag is set before the runner is submitted because the runner's loop exits at
			// once while it is clear.
			if(shouldStart) {
				this.isMigrationRunning.set(true);
				analyzeQueue();
			}
		});
	}

	@WCRAdmin
	@Override
	public void scheduleMigration(String userIdentity, String sourceAccessorID, HistoryVersionComment versionComment) {
		if (!IdGenerator.isIDFormat(sourceAccessorID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Source AccessorID must be a valid ID");
		}
		EjbSetup.withContextNoReturn((ctx) -> TransactionUtil.with(logger, ctx.getConnection()).exec((t) -> {
			final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);

			final MigrationAction action = MigrationActionFactory.getMigrationAction(sourceAccessorID);

			// The second argument is the negation of the running flag at this moment; if a runner
			// is already active, its loop or its final check of the head picks the new entry up.
			final AccessorMigration migration = new AccessorMigration(action, !isMigrationRunning.get(), false, false);
			scheduledMigrations.add(migration);

			new AccessorMigrationDB().insert(ctx, ctx.getIdGenerator().getNextAccessorMigrationID(ctx.getSiteID()), migration);
			eventBusBean.submitEvent(new AccessorMigrationAddedEvent(ctx,operator,versionComment,migration));
			return null;
		}));
		// When a runner is already active resumeMigration does nothing, so only a schedule made
		// while idle starts a runner and unpauses the queue.
		resumeMigration(userIdentity, versionComment);
	}

	@WCRAdmin
	@Override
	public void resumeMigration(String userIdentity, HistoryVersionComment versionComment) {
		// getAndSet lets only the caller that flips the flag from false submit a runner, clear the
		// paused state of every queued migration in the database and emit a RESUME event.
		if (!this.isMigrationRunning.getAndSet(true)) {
			analyzeQueue();
			EjbSetup.withContextNoReturn((ctx) -> TransactionUtil.with(logger, ctx.getConnection()).exec((t) -> {
				final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
				final AccessorMigrationDB migrationDB=new AccessorMigrationDB();
				for (AccessorMigration migration : scheduledMigrations) {
					migration.setPaused(false);
					migrationDB.update(ctx, migration);
				}
				eventBusBean.submitEvent(new AccessorMigrationStateChangedEvent(ctx, operator, versionComment, scheduledMigrations, AMigrationAction.ActionType.RESUME));
				return null;
			}));
		}
	}

	@WCRAdmin
	@Override
	public void pauseMigration(String userIdentity, HistoryVersionComment versionComment) {
		// The counter is bumped even when nothing is running, so any runner already submitted sees
		// a mismatch and leaves the queue alone. The paused state is written and the PAUSE event
		// emitted only if the flag was set.
		pauseGeneration.incrementAndGet();
		if (this.isMigrationRunning.getAndSet(false)) {
			this.isMigrationRunning.set(false);
			EjbSetup.withContextNoReturn((ctx) -> TransactionUtil.with(logger, ctx.getConnection()).exec((t) -> {
				final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
				final AccessorMigrationDB migrationDB=new AccessorMigrationDB();
				for (AccessorMigration migration : scheduledMigrations) {
					migration.setPaused(true);
					migrationDB.update(ctx, migration);
				}
				eventBusBean.submitEvent(new AccessorMigrationStateChangedEvent(ctx, operator, versionComment, scheduledMigrations, AMigrationAction.ActionType.PAUSE));
				return null;
			}));
		}
	}

	@WCRAdmin
	@Override
	public void clearScheduledMigrations(String userIdentity, HistoryVersionComment versionComment) {
		// Pausing first keeps the runner from completing or removing the head while the queue is
		// being cleared.
		pauseMigration(userIdentity, versionComment);
		// save the list of clearedOngoingMigrations
		EjbSetup.withContextNoReturn((ctx) -> TransactionUtil.with(logger, ctx.getConnection()).exec((t) -> {
			final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
			final List<AccessorMigration> ongoingMigrations = new ArrayList<>(scheduledMigrations);
			final AccessorMigrationDB migrationDB=new AccessorMigrationDB();

			// The head is the migration that was being worked on. It is kept as a completed
			// migration with a cancellation error of type All and empty details, while the rest
			// are only marked deleted.
			AccessorMigration ongoing = scheduledMigrations.poll();
			if (ongoing != null) {
				ongoing.setCompleted(true);
				//mark the ongoing as cancelled
				ongoing.setError(new AccessorMigrationException(MigrationType.All, FileAPIErrorTags.ACCESSOR_MIGRATION_CANCELLED, ""));
				migrationDB.update(ctx, ongoing);;
			}

			for (AccessorMigration migration : scheduledMigrations) {
				migrationDB.markAsDeleted(ctx, migration.getObjectID());
			}
			eventBusBean.submitEvent(new AccessorMigrationsClearedEvent(ctx, operator, versionComment, ongoingMigrations));
			return null;
		}));
		// The in-memory queue is emptied only after the transaction has run.
		scheduledMigrations.clear();
	}

	@WCRAdmin
	@Override
	public String getMigrationProgress(String userIdentity) {
		return EjbSetup.withContext((ctx) -> {
			JSONObject json = new JSONObject();
			// The flags and ongoing entries come from memory, while errors and completed entries
			// are reloaded from the database on each call.
			json.put("isRunning", this.isMigrationRunning.get());
			json.put("isCleanupRunning", this.isCleanupRunning.get());
			{
				JSONArray ongoing = new JSONArray();
				for (AccessorMigration migration : scheduledMigrations) {
					ongoing.put(migration.getAction().getJSON());
				}
				json.put("ongoing", ongoing);
			}
			final AccessorMigrationMap map= new AccessorMigrationDB().loadMigrations(ctx);
			{
				JSONArray errors = new JSONArray();
				for (AccessorMigration migration : map.migrationsInError()) {
					JSONObject error = migration.getAction().getJSON();
					final AccessorMigrationException exception=migration.getError().get();
					// toJSON yields a JSON array, so it is parsed back and nested as a real array
					// under exception rather than as a string.
					error.put("exception", new JSONArray(exception.toJSON()));
					errors.put(error);
				}
				json.put("errors", errors);
			}
			{
				JSONArray completed = new JSONArray();
				for (AccessorMigration migration : map.completedMigrations()) {
					completed.put(migration.getAction().getJSON());
				}
				json.put("completed", completed);
			}
			return json.toString();
		});
	}

	/**
	 * Submits a runner that stops when the queue empties, when the flag is cleared, or when a
	 * pause has happened since this call read the generation.
	 */
	private void analyzeQueue() {
		final AccessorMigrationDB migrationDB=new AccessorMigrationDB();
		final int generation = pauseGeneration.get();
		migrationService.execute(() -> {
			// Exceptions other than WebCenterRemoteException end the loop, but the finally block
			// still runs.
			try {
			while (!this.scheduledMigrations.isEmpty() && isMigrationRunning.get() && generation == pauseGeneration.get()) {
				try {
					EjbSetup.withContextNoReturn((ctx -> {
						AccessorMigration migration = this.scheduledMigrations.peek();
						// performMigration receives the live flag. On return the head is
						// completed, persisted and removed only if no pause happened meanwhile;
						// otherwise it stays at the head for the next runner.
						migration.getAction().performMigration(ctx, isMigrationRunning);
						if (isMigrationRunning.get() && generation == pauseGeneration.get()) {
							migration.setCompleted(true);
							migrationDB.update(ctx, migration);
							this.scheduledMigrations.remove();
							if(AUTOMATIC_CLEANUP_TIMER > 0){
								// Each completion arms its own single-action timer, so timed
								// cleanup runs one timer period after every completed migration.
								timerServ.createSingleActionTimer(AUTOMATIC_CLEANUP_TIMER, new TimerConfig(null, false));
							}
						}
					}));
				} catch (WebCenterRemoteException e) {
					logger.log(Level.SEVERE, "FileAPIMigrationBean::analyzeQueue", e);
					try {
						EjbSetup.withContextNoReturn(((ctx -> {
							if (this.isMigrationRunning.get() && generation == pauseGeneration.get()) {
								// A failed head is removed and recorded as completed with an
								// error. The error uses the action's collected per-type exceptions
								// when there are any, and otherwise one entry of type All built
								// from the caught exception's tag and message.
								AccessorMigration migration = this.scheduledMigrations.remove();
								migration.setCompleted(true);
								if(CollectionUtils.checkForValue(migration.getAction().getExceptions())) {
									//we know which migration failed, set the error as that
									migration.setError(new AccessorMigrationException(migration.getAction().getExceptions()));
								} else {
									/* We don't know which migration failed. Set the highest level and set the exception.
									If we threw it ourselves, we will presumably have a correctly defined tag;
									otherwise we might have an exception that we couldn't interpret, and we should just take the name and the message.*/
									migration.setError(new AccessorMigrationException(MigrationType.All, e.getTag(), e.getMessage()));
								}
								migrationDB.update(ctx, migration);
							}
						})));
					} catch (Exception ex) {
						throw ex;
					} // end try
				}// end catch
			}// end while
			} finally {
				// Unless a pause happened since this runner started, the runner clears the flag so
				// that the next resume or schedule can start a new runner.
				if (generation == pauseGeneration.get()) {
					this.isMigrationRunning.set(false);
				}
			}
			// A migration queued unpaused while the flag was still set is picked up here.
			final AccessorMigration next = this.scheduledMigrations.peek();
			// compareAndSet keeps this check and a concurrent resume or schedule from both
			// submitting a runner.
			if (next != null && !next.isPause() && generation == pauseGeneration.get() && isMigrationRunning.compareAndSet(false, true)) {
				analyzeQueue();
			}
		});
	}

	@WCRAdmin
	@Override
	public void cleanupOldMigrationData(String userIdentity, HistoryVersionComment versionComment) {
		// Runs on the cleanup executor, so the call returns at once. The cleanup flag is set only
		// while the task runs, and failures are logged rather than passed to the caller.
		cleanupService.execute(() -> {
			try {
				this.isCleanupRunning.set(true);
				try {
					EjbSetup.withContextNoReturn((ctx) -> {
						final Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
						final AccessorMigrationDB migrationDB=new AccessorMigrationDB();

						final AccessorMigrationMap map=migrationDB.loadMigrations(ctx);
						logger.log(Level.INFO, String.format("FileAPIMigrationTMBean::cleanupOldMigrationData: Completed Migrations(%d), Migrations in Error(%d)",map.completedMigrations().size(),map.migrationsInError().size()));
						// Completed and failed migrations are both cleaned regardless of age; each
						// is marked cleaned and persisted one at a time.
						for (AccessorMigration migration : map.completedMigrations()) {
							migration.getAction().cleanup(ctx);
							migration.setCleaned(true);
							migrationDB.update(ctx, migration);
						}

						for (AccessorMigration migration : map.migrationsInError()) {
							migration.getAction().cleanup(ctx);
							migration.setCleaned(true);
							migrationDB.update(ctx, migration);
						}
						eventBusBean.submitEvent(new OldAccessorMigrationsCleanedUpEvent(ctx,operator,versionComment));
					});
				} catch (Exception e) {
					logger.log(Level.SEVERE, "FileAPIMigrationTMBean::cleanupOldMigrationData", e);
				}
			} finally {
				this.isCleanupRunning.set(false);
			}
		});
	}

	@Timeout
	private void startCleanupImpl(final Timer t) {
		cleanupService.execute(() -> {
			try {
				this.isCleanupRunning.set(true);
				EjbSetup.withContextNoReturn((ctx) -> {
					final AccessorMigrationDB migrationDB=new AccessorMigrationDB();
					long cutoff=System.currentTimeMillis()-AUTOMATIC_CLEANUP_TIMER;
					final AccessorMigrationMap map=migrationDB.loadMigrations(ctx);
					for (AccessorMigration migration : map.completedMigrations()) {
						MigrationAction action = migration.getAction();
						if(action.endTime().getTime()<=cutoff) {
							action.cleanup(ctx);
							migration.setCleaned(true);
							migrationDB.update(ctx, migration);
						}
					}
				});
			} finally {
				this.isCleanupRunning.set(false);
			}
		});
	}

	@WCRAnonymous
	@Override
	public FileAPIMigrationRunningState isRunning() {
		// A snapshot of both flags, which may change right after it is taken.
		return new FileAPIMigrationRunningState(this.isMigrationRunning.get(),this.isCleanupRunning.get());
	}
}
