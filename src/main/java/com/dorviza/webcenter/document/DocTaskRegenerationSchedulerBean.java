package com.dorviza.webcenter.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.queues.PagedBitMapIDQueue;
import com.dorviza.webcenter.dal.document.DocTaskRegenerationRequestDB;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest.RequestStatus;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocTaskRegenRequestStatusChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.DocTaskDB;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton EJB that stamps DocTasks for regeneration requests and then regenerates them.
 * Stamping and processing each run on their own single-threaded executor.
 */
@Singleton(name = DocTaskRegenerationSchedulerBean.JNDI_NAME)
@LocalBean
@Startup
@Lock(LockType.READ)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocTaskRegenerationSchedulerBean {

	public static final String JNDI_NAME = "DocTaskRegenerationSchedulerBean";

	private static final Logger log = LogMgr.getLogger(DocTaskRegenerationSchedulerBean.class);

	/**
	 * Bounds how often cancellationChecker reads the request from the database: 1_000_000_000 ns
	 * is one second, so a cancel is noticed within about a second of the next check.
	 */
	private static final long CANCEL_CHECK_INTERVAL_NANOS = 1_000_000_000L;

	@Inject
	private DocTaskRegenerationRequestDB regenerationRequestDB;

	@EJB
	private SavedSearchTM savedSearchTMBean;

	@EJB
	private ViewerTMBean viewerTMBean;

	@Inject
	private WCRThreadContext threadContext;

	@Inject
	private EventBusBean eventbus;

	private final ScheduledExecutorService stampingService =
	        AsyncHelper.getHelper().getNamedScheduledExecutorService("DocTaskRegen-Stamping-Async", 1, true);
	private final ScheduledExecutorService processingService =
	        AsyncHelper.getHelper()
	                .getNamedScheduledExecutorService("DocTaskRegen-Processing-Async", 1, true);

	/**
	 * Each flag is true while a drain task for that executor is submitted or running, so at most
	 * one task per phase waits on its single thread.
	 */
	private final AtomicBoolean isStampingRunning = new AtomicBoolean(false);
	private final AtomicBoolean isProcessingRunning = new AtomicBoolean(false);

	/**
	 * A request left in QUEUING or IN_PROGRESS at startup is moved back one step so it runs again.
	 * A QUEUING request is restamped from the start, and an IN_PROGRESS one is processed again
	 * from QUEUED.
	 */
	@PostConstruct
	void recoverRequestsOnStartup() {
		// Recovery: reset any QUEUING → CREATED and IN_PROGRESS → QUEUED
		for (DocTaskRegenerationRequest request : regenerationRequestDB
		        .loadByStatus(RequestStatus.QUEUING)) {
			regenerationRequestDB.updateStatus(request.getObjectID(), RequestStatus.QUEUING,
			        RequestStatus.CREATED);
		}
		for (DocTaskRegenerationRequest request : regenerationRequestDB
		        .loadByStatus(RequestStatus.IN_PROGRESS)) {
			regenerationRequestDB.updateStatus(request.getObjectID(), RequestStatus.IN_PROGRESS,
			        RequestStatus.QUEUED);
		}

		// Resetting alone would not start any work, so the drains are started here when there are
		// requests waiting.
		if (!regenerationRequestDB.loadByStatus(RequestStatus.CREATED).isEmpty()) {
			triggerStamping();
		}
		if (!regenerationRequestDB.loadByStatus(RequestStatus.QUEUED).isEmpty()) {
			triggerProcessing();
		}
	}

	/**
	 * Triggers stamping asynchronously.
	 * If stamping is already running, the call is ignored (single thread).
	 */
	public void triggerStamping() {
		// Only the caller that flips the flag from false to true submits a task. Other callers
		// return at once, and the re-check in the task's finally block picks up their requests.
		if (!isStampingRunning.getAndSet(true)) {
			analyzeStampingQueue();
		}
	}

	/**
	 * Triggers processing asynchronously.
	 * If processing is already running, the call is ignored (single thread).
	 * Can be called externally to process QUEUED requests.
	 */
	public void triggerProcessing() {
		if (!isProcessingRunning.getAndSet(true)) {
			analyzeProcessingQueue();
		}
	}

	// ======== Stamping ========

	/**
	 * Single-threaded stamping: finds CREATED requests, tags DocTasks, and transitions
	 * each request to QUEUED individually.
	 */
	private void analyzeStampingQueue() {
		// The identity is read on the calling thread and passed to the worker, which runs as that
		// user through threadContext.
		String userIdentity = AccessControlMgr.getWorkflowUserAco().getEncryptedValue();

		stampingService.execute(() -> {
			try {
				threadContext.execute(userIdentity, "doctask-regen-created",
				        appCtx -> {
					        drainCreatedRequestsSequentially(appCtx, userIdentity);
				        });
			} catch (Exception e) {
				log.log(Level.SEVERE, "DocTaskRegenerationScheduler: stamping service error", e);
			} finally {
				// The flag must be cleared before the re-check. A request created after the
				// drain's last load had its trigger ignored while the flag was set, so checking
				// first and clearing afterwards could leave it waiting with no task.
				isStampingRunning.set(false);
				// Re-check for new CREATED requests that might have been added during processing
				if (!regenerationRequestDB.loadByStatus(RequestStatus.CREATED).isEmpty()) {
					triggerStamping();
				}
			}
		});
	}

	/**
	 * Drains all CREATED requests.
	 * For each request:
	 * 1) stamping owns CREATED -> QUEUING
	 * 2) regeneration owns QUEUED -> IN_PROGRESS
	 */
	private void drainCreatedRequestsSequentially(AppContext appCtx, String userIdentity) {
		List<DocTaskRegenerationRequest> createdRequests =
		        regenerationRequestDB.loadByStatus(RequestStatus.CREATED);
		// The list is reloaded after each pass, so requests created during the drain are handled
		// by the same task.
		while (!createdRequests.isEmpty()) {
			log.log(Level.INFO, "DocTaskRegenerationScheduler: found {0} request(s) in CREATED status",
			        createdRequests.size());

			for (DocTaskRegenerationRequest request : createdRequests) {
				String requestId = request.getObjectID();
				// Each request is processed on this thread right after it is stamped. The QUEUED
				// to IN_PROGRESS claim lets only one thread win if the processing loop sees the
				// same request. A failed or canceled stamp leaves the request out of QUEUED, so
				// the claim returns 0.
				stampRequest(appCtx, requestId, userIdentity);
				claimQueuedRequestAndRegenerateDocTasks(appCtx, requestId, userIdentity);
			}
			createdRequests = regenerationRequestDB.loadByStatus(RequestStatus.CREATED);
		}
	}

	private void stampRequest(AppContext appCtx, String requestId, String userIdentity) {
		try {
			// Claim the request: CREATED -> QUEUING
			long updated = regenerationRequestDB.updateStatus(requestId, RequestStatus.CREATED,
					RequestStatus.QUEUING);
			// updateStatus only changes the row when it still has the expected status. A count of
			// 0 means the status was no longer CREATED.
			if (updated == 0) {
				// Another thread/node already claimed it
				log.log(Level.INFO,
						"DocTaskRegenerationScheduler: request {0} already claimed, skipping stamping",
						requestId);
				return;
			}

			reloadAndFireEvent(appCtx, requestId, RequestStatus.CREATED, RequestStatus.QUEUING);

			// Execute stamping (all DocVersions or saved search)
			int queuedDocumentCount = stampDocTasksForRequest(appCtx, requestId, userIdentity);

			// Transition QUEUING -> QUEUED and store queued task count
			long transitioned = regenerationRequestDB.updateStatusAndDocumentCount(requestId,
					RequestStatus.QUEUING, RequestStatus.QUEUED, queuedDocumentCount);
			// This fails when the status changed during stamping, for example a cancel. The
			// stamped DocTasks and the count are not rolled back here.
			if (transitioned == 0) {
				handleUnexpectedStatusTransitionFailure(requestId, "stamping");
			} else {
				reloadAndFireEvent(appCtx, requestId, RequestStatus.QUEUING, RequestStatus.QUEUED);
			}

		} catch (Exception e) {
			log.log(Level.SEVERE,
					"DocTaskRegenerationScheduler: failed to stamp request " + requestId, e);
			markRequestFailed(appCtx, requestId);
		}
	}

	private void claimQueuedRequestAndRegenerateDocTasks(AppContext appCtx, String requestId,
			String userIdentity) {
		try {
			long updated = regenerationRequestDB.updateStatus(requestId, RequestStatus.QUEUED,
					RequestStatus.IN_PROGRESS);
			// A count of 0 also covers requests already claimed by the other executor, or marked
			// FAILED or CANCELED.
			if (updated == 0) {
				log.log(Level.WARNING,
						"DocTaskRegenerationScheduler: request {0} not in QUEUED status, skipping processing",
						requestId);
				return;
			}

			reloadAndFireEvent(appCtx, requestId, RequestStatus.QUEUED,
					RequestStatus.IN_PROGRESS);

			regenerateDocTasks(appCtx, requestId, userIdentity);

		} catch (Exception e) {
			log.log(Level.SEVERE,
					"DocTaskRegenerationScheduler: failed to process request " + requestId, e);
			markRequestFailed(appCtx, requestId);
		}
	}

	// ======== Processing ========

	/**
	 * Single-threaded processing loop that scans all QUEUED requests.
	 * Loops internally until no QUEUED requests remain, then stops.
	 */
	private void analyzeProcessingQueue() {
		String userIdentity = AccessControlMgr.getWorkflowUserAco().getEncryptedValue();

		processingService.execute(() -> {
			try {
				threadContext.execute(userIdentity, "doctask-regen-queued",
				        appCtx -> {
					        runProcessingLoop(appCtx, userIdentity);
				        });
			} catch (Exception e) {
				log.log(Level.SEVERE, "DocTaskRegenerationScheduler: processing service error", e);
			} finally {
				isProcessingRunning.set(false);
				// The same clear-then-recheck order as stamping, for the same reason.
				if (!regenerationRequestDB.loadByStatus(RequestStatus.QUEUED).isEmpty()) {
					log.log(Level.FINE,
							"DocTaskRegenerationScheduler: re-triggering processing — new QUEUED requests found after drain");
					triggerProcessing();
				}
			}
		});
	}

	/**
	 * Loops until no QUEUED requests remain. New requests added while processing
	 * are picked up automatically by subsequent iterations.
	 */
	private void runProcessingLoop(AppContext appCtx, String userIdentity) {
		List<DocTaskRegenerationRequest> queuedRequests =
				regenerationRequestDB.loadByStatus(RequestStatus.QUEUED);
		while (!queuedRequests.isEmpty()) {
			claimAndRegenerateQueuedRequests(appCtx, queuedRequests, userIdentity);
			queuedRequests = regenerationRequestDB.loadByStatus(RequestStatus.QUEUED);
		}
	}

	private void claimAndRegenerateQueuedRequests(AppContext appCtx,
			List<DocTaskRegenerationRequest> queuedRequests, String userIdentity) {
		log.log(Level.INFO, "DocTaskRegenerationScheduler: found {0} request(s) in QUEUED status",
				queuedRequests.size());

		for (DocTaskRegenerationRequest request : queuedRequests) {
			claimQueuedRequestAndRegenerateDocTasks(appCtx, request.getObjectID(), userIdentity);
		}
	}

	// ======== Shared helpers ========

	private void handleUnexpectedStatusTransitionFailure(String requestId, String phase) {
		// Stays null when the reload throws or the request no longer exists, and is then logged as
		// the actual status.
		RequestStatus actualStatus = null;
		try {
			actualStatus = regenerationRequestDB.loadByID(requestId)
					.map(DocTaskRegenerationRequest::getStatus)
					.orElse(null);
		} catch (Exception e) {
			log.log(Level.SEVERE,
					"DocTaskRegenerationScheduler: failed to reload request " + requestId
							+ " after status transition failure during " + phase,
					e);
		}

		if (actualStatus == RequestStatus.CANCELED) {
			log.log(Level.INFO,
					"DocTaskRegenerationScheduler: request {0} was canceled during {1}",
					new Object[] { requestId, phase });
		} else {
			log.log(Level.WARNING,
					"DocTaskRegenerationScheduler: status transition failed for request {0} during {1}; actual status is {2}",
					new Object[] { requestId, phase, actualStatus });
		}
	}

	/**
	 * Marks a request as FAILED and fires event.
	 * Does NOT propagate exceptions to prevent one bad request from stopping the scheduler loop.
	 */
	private void markRequestFailed(AppContext appCtx, String requestId) {
		// If loading fails, previousStatus stays null and the FAILED event carries a null
		// from-status.
		RequestStatus previousStatus = null;
		try {
			previousStatus = loadRequest(requestId).getStatus();
		} catch (Exception e) {
			log.log(Level.WARNING,
					"DocTaskRegenerationScheduler: could not load previous status for request " + requestId
							+ " before marking FAILED",
					e);
		}

		try {
			// A CANCELED request keeps its status. When the previous status is known it is given as
			// the expected status, so a cancel in between is not overwritten. If the update throws,
			// no event is fired.
			if (previousStatus == RequestStatus.CANCELED) {
				return;
			}
			if (previousStatus != null) {
				if (regenerationRequestDB.updateStatus(requestId, previousStatus,
						RequestStatus.FAILED) == 0) {
					return;
				}
			} else {
				regenerationRequestDB.updateStatusTo(requestId, RequestStatus.FAILED);
			}
		} catch (Exception e) {
			log.log(Level.SEVERE,
					"DocTaskRegenerationScheduler: failed to mark request " + requestId + " as FAILED", e);
			return;
		}

		reloadAndFireEvent(appCtx, requestId, previousStatus, RequestStatus.FAILED);
	}

	/**
	 * Reloads a request and fires the status changed event. Logs any errors.
	 */
	private void reloadAndFireEvent(AppContext appCtx, String requestId,
			RequestStatus fromStatus, RequestStatus toStatus) {
		// Errors are swallowed so that a failed reload or event never fails a status change
		// already written.
		try {
			DocTaskRegenerationRequest reloaded = loadRequest(requestId);
			fireStatusChangedEvent(appCtx, reloaded, fromStatus, toStatus);
		} catch (Exception e) {
			log.log(Level.WARNING,
					"DocTaskRegenerationScheduler: failed to reload/fire event for request " + requestId
					+ " (" + fromStatus + "→" + toStatus + ")", e);
		}
	}

	private void fireStatusChangedEvent(AppContext appCtx, DocTaskRegenerationRequest request,
			RequestStatus fromStatus, RequestStatus toStatus) {
	    try {
	    	eventbus.submitEvent(
					new DocTaskRegenRequestStatusChangedEvent(appCtx, new Operator("00001_0000000004"),
							request, fromStatus, toStatus));
		} catch (Exception e) {
			log.log(Level.WARNING, "DocTaskRegenerationScheduler: failed to fire status changed event for request " + request.getObjectID(), e);
		}
	}
	// ======== Stamping logic ========

	/**
	 * Populates regenRequestId on matching DocTasks.
	 * Works in batches to avoid loading all IDs into memory at once.
	 */
	protected int stampDocTasksForRequest(AppContext appCtx, String requestId, String userIdentity) {
		// The returned count is read back from DocTaskDB after stamping, so it counts every
		// DocTask carrying this request ID. The per-batch return values of
		// stampEligibleDocVersions are not used.
		return WebCenterRemoteException.wrap(() -> {
			DocTaskRegenerationRequest request = loadRequest(requestId);
			String savedSearchId = request.getSavedSearch();
			DocTaskDB docTaskDB = new DocTaskDB();
			BooleanSupplier cancellationChecker = cancellationChecker(requestId);

			// Without a saved search value, every DocVersion is considered.
			if (!StringUtils.checkForValue(savedSearchId)) {
				// No saved search → all existing DocVersions
				stampFromAllDocVersions(appCtx, docTaskDB, requestId, cancellationChecker);
			} else {
				// Saved search → paged execution with controlled memory.
				stampFromSavedSearch(appCtx, docTaskDB, requestId, userIdentity, savedSearchId, cancellationChecker);
			}

			return docTaskDB.countTasksForRequest(appCtx, requestId);
		});
	}

	private DocTaskRegenerationRequest loadRequest(String requestId) {
		return regenerationRequestDB.loadByID(requestId)
				.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"DocTaskRegenerationRequest not found: " + requestId));
	}

	/**
	 * Stamps DocVersions in batches, continuing after the last DocVersion ID of the previous batch
	 * (keyset pagination) until no more are returned or the request is canceled.
	 */
	private void stampFromAllDocVersions(AppContext appCtx, DocTaskDB docTaskDB, String requestId,
			BooleanSupplier cancellationChecker) throws SQLException {
		// A null cursor makes the first batch start from the beginning.
		String afterDocVersionId = null;
		// Cancel is checked before each batch. A canceled stamp returns normally, and the later
		// QUEUING to QUEUED update then fails on the CANCELED status.
		while (!cancellationChecker.getAsBoolean()) {
			List<String> docVersionBatch = docTaskDB.loadDocVersionIdBatch(appCtx, afterDocVersionId);
			if (docVersionBatch.isEmpty()) {
				return;
			}

			// The next batch starts after this ID, so batches must come back in the same order the
			// cursor uses, or DocVersions are skipped or repeated.
			afterDocVersionId = docVersionBatch.get(docVersionBatch.size() - 1);
			stampEligibleDocVersions(appCtx, docTaskDB, requestId, docVersionBatch);
		}
	}

	/**
	 * Stamps DocVersions matching a saved search. The DocVersion IDs are collected page by page by
	 * {@link DocVersionSearchResolver} into a {@link PagedBitMapIDQueue}, which is then polled batch by batch.
	 */
	private void stampFromSavedSearch(AppContext appCtx, DocTaskDB docTaskDB, String requestId,
			String userIdentity, String savedSearchId, BooleanSupplier cancellationChecker) throws SQLException {
		DocVersionSearchResolver resolver = new DocVersionSearchResolver(appCtx, savedSearchTMBean);
		PagedBitMapIDQueue queue = resolver.resolve(userIdentity, savedSearchId);
		Collection<String> batch;
		// poll returns null once the queue is drained. Cancellation is tested first so no further
		// batch is taken once canceled.
		while (!cancellationChecker.getAsBoolean() && (batch = queue.poll()) != null) {
			stampEligibleDocVersions(appCtx, docTaskDB, requestId, new ArrayList<>(batch));
		}
	}

	private int stampEligibleDocVersions(AppContext appCtx, DocTaskDB docTaskDB, String requestId,
			List<String> docVersionIds) throws SQLException {
		List<String> eligibleRegenDocVersions =
				viewerTMBean.getEligibleDocVersionsForRegeneration(appCtx,
						docVersionIds.toArray(new String[0]));

		// Skips the database update when no DocVersion in the batch is eligible.
		if (eligibleRegenDocVersions.isEmpty()) {
			return 0;
		}

		return docTaskDB.updateRegenRequestIdForDocVersionIds(appCtx, eligibleRegenDocVersions, requestId);
	}

	// ======== Regeneration logic ========

	/**
	 * Regenerates the DocTasks stamped for a request and marks the request COMPLETED
	 * if no documents were processed.
	 */
	protected void regenerateDocTasks(AppContext appCtx, String requestId, String userIdentity) {
		WebCenterRemoteException.wrapNoReturn(() -> {
			DocTaskRegenerationRequest request = loadRequest(requestId);
			DocTaskRegenerationProcessor processor =
					new DocTaskRegenerationProcessor(appCtx, viewerTMBean);
			int processedDocCount = processor.process(request.getObjectID(), cancellationChecker(requestId));
			// Only a processed count of 0 closes the request here.
			markCompletedIfNoQueuedTasks(appCtx, requestId, processedDocCount);
		});
	}

	private void markCompletedIfNoQueuedTasks(AppContext appCtx, String requestId, int processedDocCount) {
		// A canceled request keeps its CANCELED status instead of becoming COMPLETED.
		if (processedDocCount != 0 || isRequestCanceled(requestId)) {
			return;
		}

		// Defensive fallback: if no DocTasks were queued for this request, close it as COMPLETED.
		long updated = regenerationRequestDB.updateStatus(requestId, RequestStatus.IN_PROGRESS,
				RequestStatus.COMPLETED);
		if (updated > 0) {
			log.log(Level.INFO, "DocTaskRegenerationScheduler: request {0} marked COMPLETED with no queued tasks",
					requestId);
			reloadAndFireEvent(appCtx, requestId, RequestStatus.IN_PROGRESS, RequestStatus.COMPLETED);
		}
	}

	protected BooleanSupplier cancellationChecker(String requestId) {
		return new BooleanSupplier() {
			// The Long.MIN_VALUE sentinel forces the first call to query the database.
			private long lastCheckAtNanos = Long.MIN_VALUE;
			private boolean canceled;

			@Override
			public boolean getAsBoolean() {
				// Once canceled, the result stays true without further reads.
				if (canceled) {
					return true;
				}

				long now = System.nanoTime();
				// Comparing a difference of nanoTime values stays correct if the counter wraps.
				// With checks one second apart, calls 0.3 s and 0.9 s after a query reuse the
				// cached answer, and a call at 1.2 s queries again.
				if (lastCheckAtNanos == Long.MIN_VALUE || (now
						- lastCheckAtNanos) >= CANCEL_CHECK_INTERVAL_NANOS) {
					canceled = isRequestCanceled(requestId);
					lastCheckAtNanos = now;
				}
				return canceled;
			}
		};
	}

	/**
	 * A request that cannot be found counts as not canceled.
	 */
	protected boolean isRequestCanceled(String requestId) {
		return regenerationRequestDB.loadByID(requestId)
				.map(request -> request.getStatus() == RequestStatus.CANCELED)
				.orElse(false);
	}

}
