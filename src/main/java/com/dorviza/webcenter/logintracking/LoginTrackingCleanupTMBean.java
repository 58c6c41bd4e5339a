/*
 * Runs at most one login-tracking cleanup at a time in the background, and lets admins preview
 * record counts and poll progress. scheduleCleanup claims currentTask with a compare-and-set,
 * publishes a started event, caches the task under its guid and submits executeCleanupTask to a
 * one-thread virtual-thread executor. That method imports an archive, runs the session-tracker and
 * failed-login actions for the cutoff, fills the task's result and clears currentTask on success
 * or failure. getProgressInformation reads the cached task, evicts it once it is complete and
 * rethrows any stored error. getInformation and isRunning report whether currentTask is set.
 */
package com.dorviza.webcenter.logintracking;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.archive.WebCenterArchiveProjectTMBean;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRAnonymous;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.LoginTrackingCleanupStartedEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.annotation.PreDestroy;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

@Singleton(name = "LoginTrackingCleanupTM")
@LocalBean
@Remote(LoginTrackingCleanupTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class LoginTrackingCleanupTMBean implements LoginTrackingCleanupTM {
	private final static Logger _logger = LogMgr.getLogger(LoginTrackingCleanupTMBean.class);
	@Inject
	private WebCenterArchiveProjectTMBean archiveBean;
	@Inject
	private FailedLoginRecordCleanupAction failedLoginRecordAction;
	@Inject
	private SessionTrackingCleanupAction sessionTrackerAction;
	@Inject
	private LoginContext loginContext;
	@Inject
	private EventBusBean eventbus;
	@Inject
	private AppContext ctx;
	@Inject
	private WCRThreadContext threadContext;

	/**
	 * Entries expire five minutes after their last access, so a guid that is not polled within
	 * that time gets the "No such cleanup task" error.
	 */
	private final Cache<String, CleanupTask> tasks = CacheBuilder.newBuilder()
			.expireAfterAccess(5, TimeUnit.MINUTES).build();
	/**
	 * Non-null from a successful claim in scheduleCleanup until the finally block of the run; this
	 * is the only guard against concurrent runs.
	 */
	private final AtomicReference<CleanupTask> currentTask = new AtomicReference<>();
	/**
	 * A single worker thread runs submitted tasks one after another.
	 */
	private final ExecutorService cleanupService = Executors
			.newFixedThreadPool(1, Thread.ofVirtual().name("LoginTrackingCleanupTMBean-", 0).factory());

	@Override
	@Lock(LockType.READ)
	@WCRAdmin
	public LoginTrackingInfoResponse getInformation(LoginTrackingCleanupRequest request) {
		// Validation comes first, because the timestamp and flags it checks drive every count
		// below.
		request.validate();
		Timestamp cutoff = new Timestamp(request.getTimestamp());
		LoginTrackingInfoResponse response = new LoginTrackingInfoResponse();
		response.setCleanupDate(request.getTimestamp());
		if (request.isCleanupSessionTrackers()) {
			response.setSessionTrackers(sessionTrackerAction.countOffloadRecords(cutoff));
		}
		if (request.isCleanupFailedLoginRecords()) {
			response.setFailedLoginRecords(failedLoginRecordAction.countOffloadRecords(cutoff));
		}
		// Archive details are added only when an archive project already exists; counting never
		// creates one.
		archiveBean.findProject().ifPresent(response::setArchive);
		response.setRunning(currentTask.get() != null);
		return response;
	}

	@Override
	@Lock(LockType.READ)
	@WCRAdmin
	public LoginTrackingCleanupResponse getProgressInformation(final String guid) {
		final CleanupTask task = tasks.getIfPresent(guid);
		if (task == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
					"No such cleanup task registered");
		}
		// A complete task is evicted but its result is still returned on this call, so a second
		// poll with the same guid fails.
		if (task.isComplete()) {
			tasks.invalidate(guid);
		}
		WebCenterRemoteException error = task.getError();
		if (error != null) {
			throw error;
		}
		return task.getResult();
	}

	@Override
	@Lock(LockType.WRITE)
	@WCRAdmin
	public LoginTrackingScheduleResponse scheduleCleanup(LoginTrackingCleanupRequest request) {
		// The feature flag is checked before the user or request, so a disabled system rejects
		// every call the same way.
		if (!ProfileDefaultFeatureFlags.WC_OFFLOADING_ENABLED.value()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION,
					"The login tracking offloading is disabled.");
		}
		String userIdentity = loginContext.getLoginID();
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new UnsupportedOperationException(userIdentity + " is not a valid user identity");
		}
		request.validate();
		LoginTrackingScheduleResponse response = new LoginTrackingScheduleResponse();
		// With neither record kind selected there is nothing to run: no task is created and no
		// guid is returned, only the running state.
		if (!request.isCleanupFailedLoginRecords() && !request.isCleanupSessionTrackers()) {
			response.setRunning(currentTask.get() != null);
			return response;
		}

		final CleanupTask task = new CleanupTask(request, userIdentity);
		response.setRunning(true);
		// If another task already holds the slot, the caller gets running=true with no guid, and
		// this new task is discarded unregistered.
		if (!currentTask.compareAndSet(null, task)) {
			return response;
		}
		try {
			_logger.info(() -> "Cleanup scheduled, cutoff date " + request.getTimestamp());
			logStartEvent(request);
			tasks.put(task.getGuid(), task);
			response.setGuid(task.getGuid());
			cleanupService.submit(this::executeCleanupTask);
			return response;
		} catch (Exception ex) {
			currentTask.set(null);
			throw WebCenterRemoteException.from(ex);
		}
	}

	private void logStartEvent(LoginTrackingCleanupRequest request) {
		WebCenterRemoteException.wrapNoReturn(() -> {
			// The started event is submitted inside a transaction on the application connection,
			// before the task is queued.
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
				HistoryVersionComment comment = new HistoryVersionComment(request.getVersionComment().orElse(null));
				eventbus.submitEvent(new LoginTrackingCleanupStartedEvent(ctx, loginContext.getOperator(), request, comment));
				return null;
			});
		});
	}

	private void executeCleanupTask() {
		// The worker reads the claimed task instead of receiving it, and returns if the slot has
		// already been cleared.
		final CleanupTask task = currentTask.get();
		if (task == null) {
			return;
		}
		task.getResult().setRunning(true);
		task.getResult().setStartDate(System.currentTimeMillis());

		// Runs under the requesting user's identity, with the guid in the context name so its log
		// and audit entries can be traced.
		threadContext.execute(task.getUserIdentity(), "cleanupTask-" + task.getGuid(), () -> {
			try {
				// One archive is imported per run and shared by both actions, so session trackers
				// and failed logins land in the same archive.
				EntityReference archive = archiveBean.importArchive();
				task.getResult().setArchive(archive);
				if (task.getRequest().isCleanupSessionTrackers()) {
					CleanupActionMetadata metadata = sessionTrackerAction.execute(archive, task.getCutoff());
					task.getResult().setSessionTrackers(metadata.getRowCount());
				}
				if (task.getRequest().isCleanupFailedLoginRecords()) {
					CleanupActionMetadata metadata = failedLoginRecordAction.execute(archive, task.getCutoff());
					task.getResult().setFailedLoginRecords(metadata.getRowCount());
				}
				task.getResult().setComplete(true);
			} catch (Exception e) {
				// On failure setComplete(true) is skipped and the error is kept for
				// getProgressInformation to rethrow to the poller.
				task.setError(WebCenterRemoteException.from(e));
				_logger.log(Level.SEVERE, "Failed to execute cleanup", e);
			} finally {
				// The slot is cleared in the finally block on success or failure; otherwise every
				// later scheduleCleanup would report running and never start.
				currentTask.set(null);
			}
		});
	}

	@PreDestroy
	void onDestroy() {
		// shutdown stops new submissions while letting an already queued cleanup finish.
		cleanupService.shutdown();
	}

	@Override
	@WCRAnonymous
	public boolean isRunning() {
		return currentTask.get() != null;
	}
}
