/*
 * Turns a document version into a derived file, called a perspective, in two ways: by sending a
 * conversion job to a cloud convert service, or by building a proof report PDF locally. Each job's
 * progress is kept in a perspective status row. For the cloud path, submitDownloadAsRequest
 * submits the job and records it as started. The service's callback (processCallback), or the
 * periodic timer for jobs that never called back, turns each result into a DownloadAsResponse
 * queued on a shared executor. The queued task downloads the output, stores it as a perspective,
 * notifies the user, deletes the cloud task and closes the status. For the proof report path,
 * submitDownloadAsProofReport records a started status, assembles the report parts on the caller's
 * thread, and queues an action that renders the PDF, stores it, notifies the user and closes the
 * status.
 */
package com.dorviza.webcenter.downloadas;

import com.dorviza.cloud.core.lib.report.ReportDataProvider;
import com.dorviza.cloud.core.lib.report.model.api.ReportPart;
import com.dorviza.cloud.core.lib.report.model.api.VersionDTO;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.annotation.AnnotationMgrBean;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.convert.ConvertEndpoints;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveFailureEvent;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.reports.proofreport.ProofReportDataModel;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.dorviza.webcenter.reports.proofreport.ProofReportService;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.eskocloud.CloudConvertServiceResponse;
import com.dorviza.webcenter.src.dam.eskocloud.ConversionExternalProperties;
import com.dorviza.webcenter.src.dam.eskocloud.ConversionParameters;
import com.dorviza.webcenter.src.dam.eskocloud.ConversionRequestPayloadStandard;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudArchiveUtil;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.src.dam.eskocloud.Scale;
import com.dorviza.webcenter.src.perspectivestatus.PerspectiveStatus;
import com.dorviza.webcenter.src.perspectivestatus.PerspectiveStatusMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.PerspectiveHelper;
import com.dorviza.webcenter.src.root.ProfileDefaultBlobMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A singleton with a READ lock lets callers run its methods at the same time, and bean-managed
 * transactions leave each database step to the code it calls.
 */
@Singleton(name = "DownloadAsTM")
@LocalBean
@Remote(DownloadAsTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class DownloadAsTMBean implements DownloadAsTM {
	private final static Logger logger = LogMgr.getLogger(DownloadAsTMBean.class);
	/**
	 * Read once when the class loads, with a default of 60; a non-numeric property value makes
	 * Integer.parseInt throw during class initialization. Only deletePerspective uses it, where
	 * zero means delete right away.
	 */
	private final static int retentionMinutes = Integer.parseInt(System.getProperty("esko.wcr.proofReport.retention.period", String.valueOf(60)));
	
	@EJB
	private EventBusBean eventBusBean;
	

	/**
	 * Used only by sendEmailNotification to load the download-link settings that decide what kind
	 * of URL goes into the notification.
	 */
	@EJB
	protected ProfileDefaultTMBean profileDefaultTMBean = null;

	/**
	 * Holds the interval timer created in init, which drives checkOrphanedDownloadAsRequests.
	 */
	@Resource
	private TimerService timerService;
	
	/**
	 * Shared by every callback and every timer pass through queueDownloadAsResponse. It is cast to
	 * ThreadPoolExecutor so that its queue size can be logged before each job is added.
	 */
	private static final ThreadPoolExecutor downloadAsResponseExecutor = (ThreadPoolExecutor)AsyncHelper.getHelper()
			.getNamedExecutorService("convertResponseExecutor", 1, true, Integer.MAX_VALUE, true);
	/**
	 * Runs ProofReportGenerationAction jobs for both the asynchronous and the synchronous entry
	 * points. Its size argument comes from a system property and defaults to 3.
	 */
	private static final ExecutorService asyncReportGeneration = AsyncHelper.getHelper()
			.getNamedScheduledExecutorService("proofReportGenerationScheduler", Integer.getInteger("esko.wcr.proofreport.maxconcurrency", 3), true);
	
	/**
	 * One instance serves submission, status polling and deletion of cloud conversion tasks.
	 */
	private EskoCloudConvertService eskocloudConvertService = new EskoCloudConvertService();
	/**
	 * Set while a timer pass runs, so that a timeout firing during a slow pass returns instead of
	 * polling the same pending rows again.
	 */
	private final AtomicBoolean isBusy = new AtomicBoolean(false);
	/**
	 * In milliseconds: the default 600000 is 10 minutes between timer passes.
	 */
	private static final long ORPHAN_CHECK_INTERVAL = Long.getLong("esko.wcr.download.as.pending.interval", 600000L);
	/**
	 * In milliseconds: the default 1800000 means only statuses pending for more than 30 minutes
	 * are polled, which gives normal callbacks time to arrive first.
	 */
	private static final long ORPHAN_AGE_THRESHOLD_MS = Long.getLong("esko.wcr.download.as.pending.threshold", 1_800_000L);

	
	@PostConstruct
	protected void init() {
		// The first timeout comes one interval after start and then one every interval. The
		// TimerConfig is non-persistent, so the timer is not kept across server restarts and is
		// created again each time the bean starts.
		timerService.createIntervalTimer(ORPHAN_CHECK_INTERVAL, ORPHAN_CHECK_INTERVAL, new TimerConfig(null, false));
	}

	@Override
	@WCRUser
	public void submitDownloadAsRequest(String userIdentity, String userId, String docVersionId, DownloadPresetsData presetData) {
		EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
			// Runs before the try, so if it throws, no status row is written for the request.
			setupUtil.validateDocVersionCombined(userIdentity, docVersionId, Permission.DOWNLOAD);
			// Starts with the failure values so that any exception in the try block, or a response
			// that is not a success, ends with the finally block saving the job as failed; only a
			// success response switches them to the started values.
			String statusId = "00001_0000000005";
			String message = "Job failed";
			String cloudData = null;
			try {
				DocVersion docVersion = getDocVersion(docVersionId, ctx);
				ConversionRequestPayloadStandard requestPayload = createConversionPayload(ctx, docVersion, presetData);
				DAMConnection connection = eskocloudConvertService.getDAMConnection();
				CloudConvertServiceResponse response = eskocloudConvertService.submitConversionRequest(connection, requestPayload);
				// The status is compared case-insensitively; any other value throws, and the
				// finally block still records the failure before the exception leaves the method.
				if ("success".equalsIgnoreCase(response.getStatus())) {
					statusId = "00001_0000000002";
					message = "Job has been started";
					if (response.getObject() != null) {
						// Saved as text because the timer later parses it as JSON to read the
						// taskId and nodeId needed to poll the cloud for jobs that never called
						// back.
						cloudData = response.getObject().toString();
					}
				} else {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to submit 'DownloadAs' request");
				}
			} finally {
				// A null finishedDate makes updatePerspectiveStatus stamp the started date, which
				// is what the timer's age check is measured against.
				updatePerspectiveStatus(ctx, docVersionId, presetData.getName(), userId, statusId, message, cloudData, /*finishedDate=*/ null);
			}
		});
	}
	

	@Override
	public void processCallback(String docVersionId, String perspectiveName, String payload) {
		// Keys missing from the payload become null fields in the response; a missing or empty
		// outputUrl is later treated as a failed conversion. The method returns once the response
		// is queued, before any file is downloaded.
		JsonObject cloudData = new Gson().fromJson(payload, JsonObject.class);
		String taskId = cloudData.has("taskId") ? cloudData.get("taskId").getAsString() : null;
		String nodeId = cloudData.has("nodeId") ? cloudData.get("nodeId").getAsString() : null;
		String outputUrl = cloudData.has("outputUrl") ? cloudData.get("outputUrl").getAsString() : null;
		DownloadAsResponse response = new DownloadAsResponse(docVersionId, perspectiveName, nodeId, taskId, outputUrl);
		queueDownloadAsResponse(response);
	}

	@Override
	public void generateProofReportAsynchronous(ProofReportGenerationAction action) {
		// Returns at once; an exception thrown by the action is not passed back to the caller.
		asyncReportGeneration.execute(action);
	}

	@Override
	public void generateProofReportSynchronous(ProofReportGenerationAction action) {
		try {
			// Blocks until the action finishes on the report executor. A failure inside the action
			// arrives as ExecutionException and is rethrown as a WebCenterRemoteException.
			asyncReportGeneration.submit(action).get();
		} catch (InterruptedException e) {
			// Sets the interrupt flag again before throwing, so code further up can still see that
			// the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to generate the Proof Report", e);
		} catch (ExecutionException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to generate the Proof Report", e);
		}
	}

	private void processDownloadAsResponse(DownloadAsResponse response) throws WebCenterRemoteException {
		EjbSetup.withContextNoReturn(ctx -> {
			PerspectiveStatus perspectiveStatus = null;
			// Failure is the default outcome; the values change only after the file has been
			// stored and the notification sent without an exception.
			String statusId = "00001_0000000005";
			String statusMessage = "Job failed";
			try {
				// A response with no matching status row is dropped after a warning. The finally
				// block still deletes the cloud task, but it updates nothing because
				// perspectiveStatus stays null.
				perspectiveStatus = new PerspectiveStatusMgrDB().getStatus(ctx, response.getDocVersionId(), response.getPerspectiveName());
				if (perspectiveStatus == null) {
					logger.log(Level.WARNING, "Failed to get conversion status for document {0} using conversion preset {1}",
						new String[]{response.getDocVersionId(), response.getPerspectiveName()});
					return;
				}
				
				Optional<String> outputUrlOpt = response.getOutputUrl();
				// no output url indicates a failed conversion
				if (outputUrlOpt.isEmpty() || outputUrlOpt.get().isEmpty()) {
					String errorMessage = String.format("Cloud conversion failed using conversion preset '%s'.", response.getPerspectiveName());
					sendFailureNotification(ctx, response.getDocVersionId(), response.getPerspectiveName(), perspectiveStatus.getUserId(), getProjectId(ctx, response.getDocVersionId()), errorMessage);
					return;
				}

				// The file is stored before the notification goes out, because the notification's
				// download link points at the stored perspective.
				cacheConvertedFile(ctx, response.getDocVersionId(), response.getPerspectiveName(), outputUrlOpt.get());
				sendEmailNotification(ctx, response.getDocVersionId(), response.getPerspectiveName(), perspectiveStatus.getUserId(), getProjectId(ctx, response.getDocVersionId()));

				statusId = "00001_0000000003";
				statusMessage = "Job completed successfully";
			} finally {
				// The cloud task is deleted on success and on failure alike, but only when both
				// ids are known; a callback payload without them leaves the task in place.
				Optional<String> taskIdOpt = response.getTaskId();
				Optional<String> nodeIdOpt = response.getNodeId();
				if (taskIdOpt.isPresent() && nodeIdOpt.isPresent()) {
					eskocloudConvertService.deleteConversion(eskocloudConvertService.getDAMConnection(), taskIdOpt.get(), nodeIdOpt.get());	
				}
				// null check protects against a previous exception that resulted in not being able to retrieve the perspective status
				if (perspectiveStatus != null) {
					// The saved cloudData is passed back so it is kept, and the non-null timestamp
					// sets the finished date while the started date from submission stays
					// unchanged.
					updatePerspectiveStatus(ctx, perspectiveStatus.getDocVersionId(), perspectiveStatus.getPerspectiveName(),
						perspectiveStatus.getUserId(), statusId, statusMessage, perspectiveStatus.getCloudData(), new Timestamp(System.currentTimeMillis()));
				}
			}
		});
	}

	/**
	 * Creates or updates the status row for a docVersionId and perspectiveName pair. A null
	 * finishedDate means a job is starting, so only the started date is set; a non-null one sets
	 * only the finished date. A null cloudData keeps whatever value the row already holds.
	 */
	private void updatePerspectiveStatus(AppContext ctx, String docVersionId, String perspectiveName, String userId, String statusId, String message, @Nullable String cloudData, @Nullable Timestamp finishedDate) throws Exception {
		PerspectiveStatusMgrDB perspectiveStatusMgrDB = new PerspectiveStatusMgrDB();
		PerspectiveStatus status = perspectiveStatusMgrDB.getStatus(ctx, docVersionId, perspectiveName);
		if (status == null) {
			status = new PerspectiveStatus();
		}
		status.setDocVersionId(docVersionId);
		status.setPerspectiveName(perspectiveName);
		status.setUserId(userId);
		status.setStatusId(statusId);
		status.setMessage(message);
		if (finishedDate == null) {
			status.setStartedDate(new Timestamp(System.currentTimeMillis()));
		} else {
			status.setFinishedDate(finishedDate);
		}
		if (cloudData != null) {
			status.setCloudData(cloudData);
		}
		status.setModified(true);
		perspectiveStatusMgrDB.saveStatus(ctx, status);
	}

	/**
	 * The URL is opened before anything is deleted, so an output that cannot be downloaded leaves
	 * any earlier perspective of the same name in place.
	 */
	private void cacheConvertedFile(AppContext ctx, String docVersionId, String perspectiveName, String outputUrl) throws Exception {
		URL url = new URL(outputUrl);
		try (InputStream inputStream = url.openConnection().getInputStream()) {
			// check if exists and delete
			Perspective perspective = new Perspective();
			// A perspective with the same name on this version is replaced: its stored file is
			// deleted first, then its row, and only then is the new one added.
			if (new PerspectiveDB().findByVersionIdAndName(ctx, docVersionId, perspectiveName, perspective, false)) {
				RemoteFile perspectiveFile = ctx.fileAPI().getPerspectiveFile(perspective);
				perspectiveFile.delete(ctx);
				PerspectiveDB perspectiveDB = new PerspectiveDB();
				perspectiveDB.destroy(ctx, perspective.getObjectID());
			}

			// The extension comes from the URL path alone, so a query string is ignored. For
			// example, an outputUrl ending in image.png?sig=abc gives "png", and the stored name
			// is a random UUID joined to that extension by FileUtils.safeExtensionConCat.
			String fileExt = FilenameUtils.getExtension(url.getPath());
			String filename = FileUtils.safeExtensionConCat(UUID.randomUUID().toString(), fileExt);
			RemoteFile perspectiveFile = ctx.fileAPI().savePerspectiveFile(inputStream, filename);
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			projectMgrDB.addPerspective(ctx, perspectiveName, docVersionId, perspectiveFile);
		}
	}

	/**
	 * Unlike cacheConvertedFile, this does not remove an existing perspective first; proof report
	 * perspective names carry a random UUID suffix, so each report is new.
	 */
	private void cacheProofReportFile(AppContext ctx, String docVersionId, String perspectiveName, TempFile tempFile) throws Exception {
		try (InputStream inputStream = new FileInputStream(tempFile.getFile())) {
			String fileExt = FilenameUtils.getExtension(tempFile.getFileName());
			String filename = FileUtils.safeExtensionConCat(UUID.randomUUID().toString(), fileExt);
			RemoteFile perspectiveFile = ctx.fileAPI().savePerspectiveFile(inputStream, filename);
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			projectMgrDB.addPerspective(ctx, perspectiveName, docVersionId, perspectiveFile);
		}
	}

	private void sendEmailNotification(AppContext ctx, String docVersionId, String perspectiveName, String userId, Optional<String> projectIdOpt) throws Exception {
		// The version is loaded before the project check, so a deleted or missing version throws
		// even when no project is found.
		DocVersion docVersion = getDocVersion(docVersionId, ctx);
		if (!projectIdOpt.isPresent()) {
			logger.log(Level.WARNING, "Unable to get project id for document: {0}", docVersionId);
			return;
		}

		DownloadLinkSettingsConfig config = new DownloadLinkSettingsConfig();
		profileDefaultTMBean.loadLocal(config);

		// The settings flag is inverted before it is passed, so the kind of link depends on
		// whether perspective links are allowed by the profile defaults.
		String downloadUrl = PerspectiveHelper.getPerspectiveDownloadUrl(ctx, docVersion, perspectiveName, !config.isPerspectiveLinkAllowed());
		// The event is addressed only to the user who started the job, through a one-element
		// recipient set.
		eventBusBean.submitEvent(new PerspectiveCreatedEvent(ctx, new Operator(userId), projectIdOpt.get(), docVersion, perspectiveName, Collections.singleton(userId), downloadUrl,
				getDocumentName(ctx, docVersion)));
	}
	/**
	 * Mirrors sendEmailNotification, but without a download URL and with the error message added;
	 * without a project id it only logs a warning and sends nothing.
	 */
	private void sendFailureNotification(AppContext ctx, String docVersionId, String perspectiveName, String userId, Optional<String> projectIdOpt, String errorMessage) throws Exception {
		DocVersion docVersion = getDocVersion(docVersionId, ctx);
		if (!projectIdOpt.isPresent()) {
			logger.log(Level.WARNING, "Unable to get project id for document: {0}", docVersionId);
			return;
		}
		eventBusBean.submitEvent(new PerspectiveFailureEvent(ctx, new Operator(userId), projectIdOpt.get(), docVersion, perspectiveName, Collections.singleton(userId), getDocumentName(ctx, docVersion), errorMessage));
	}

	private String getCallbackURL(AppContext ctx, String docVersionId, String perspectiveName) throws Exception {
		String callbackUrl = EskoCloudConvertService.getConvertServiceCallbackURL(docVersionId, /*appServerId*/null, ctx);
		// Assumes the service URL already has a query string, since the name is added with an
		// ampersand. For example, a preset named "Web PNG" adds "&p=Web+PNG", because URLEncoder
		// encodes a space as a plus sign.
		return callbackUrl + "&p=" + URLEncoder.encode(perspectiveName, "UTF-8");
	}

	private ConversionRequestPayloadStandard createConversionPayload(AppContext ctx, DocVersion docVersion, DownloadPresetsData presetData) throws Exception {
		RemoteFile sourceFile = EskoCloudArchiveUtil.getFileFromFileStorageOrArchive(ctx, docVersion).get();
		String sourceUrl = EskoCloudConvertService.getDownloadUrl(sourceFile.getURI().toString(), docVersion, /*dpi*/ null, ctx);
		String callbackUrl = getCallbackURL(ctx, docVersion.getObjectID(), presetData.getName());
		String authToken = EskoCloudConvertService.getConvertServiceCallbackAuthToken(docVersion.getObjectID(), ConvertEndpoints.CONVERT_ENDPOINT.getTopic());

		// Drops the first character and lowercases the rest, so a preset format of ".PNG" becomes
		// "png"; an empty format makes substring throw StringIndexOutOfBoundsException.
		String format = presetData.getFormat().substring(1).toLowerCase();
		Scale scale = null;
		int factor = -1;

		// A positive percentage scale wins over the factor. For example, scale 50 gives factor 50
		// in percent; scale 0 with factor 300 and unit "Pixels" gives 300 pixels; scale 0 with
		// factor 300 and any other unit gives 300 ppi.
		if (presetData.getScale() > 0) {
			factor = presetData.getScale();
			scale = Scale.percent;
		} else if (presetData.getFactor() > 0) {
			factor = presetData.getFactor();
			if (Scale.pixels.name().equalsIgnoreCase(presetData.getUnit())) {
				scale = Scale.pixels;
			} else {
				scale = Scale.ppi;
			}
		} 

		// Reached when neither the scale nor the factor is positive, which makes the preset
		// invalid.
		if (scale == null) {
			logger.log(Level.WARNING, "Unable to get scale from download preset data: {0}", presetData.getName());
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);
		}
		if (factor == -1) {
			logger.log(Level.WARNING, "Unable to get factor from download preset data: {0}", presetData.getName());
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);
		}

		// The last argument is "Aspose" only when the target format is pdf and an empty string for
		// every other format.
		ConversionParameters conversionParameters = new ConversionParameters(
				factor,
				format,
				scale,
				/*useGs*/ false,
				"pdf".equalsIgnoreCase(format) ? "Aspose" : "");

		return new ConversionRequestPayloadStandard(
				/*doCallBack=*/ 1,
				/*priority=*/ 72,
				ConvertEndpoints.CONVERT_ENDPOINT.getRequestType(),
				/*nodeId=*/ -1,
				/*inputType=*/ 1,
				sourceFile.getFileName(),
				conversionParameters,
				new ConversionExternalProperties(sourceUrl, /*cloudUrl*/ null, callbackUrl, authToken, /*baseUrl*/ "", /*outputPath*/ ""));
	}
	
	/**
	 * Method to get the document version object based on the document version id.
	 * 
	 * @param docVersionId the document version id
	 * @param ctx the application context
	 * @return the document version object
	 */
	private DocVersion getDocVersion(String docVersionId, AppContext ctx) throws SQLException {
		DocVersion docVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();
		docVersionDB.load(ctx, docVersionId, docVersion);
		// A soft-deleted version gets the same error as a missing one, so a job for a version
		// deleted after submission fails at this point.
		if (!docVersion.isLoaded() || docVersion.isDeleted()) {
			throw new WebCenterRemoteException(DocumentErrorTags.DOCUMENT_VERSION_LOADING_FAILED);
		}
		return docVersion;
	}

	/**
	 * Method to get the name of the document that the given document version belongs to.
	 *
	 * @param ctx the application context
	 * @param docVersion the document version object
	 * @return the document name
	 */
	private String getDocumentName(AppContext ctx, DocVersion docVersion) throws Exception {
		Document document = DocumentMgrDB.getDocumentByID(ctx, docVersion.getDocumentID());
		return document.getName();
	}

	private Optional<String> getProjectId(AppContext ctx, String docVersionId) throws Exception {
		Vector<Project> projectList = new Vector<Project>();
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		projectMgrDB.loadProjectsUsingDocVersion(ctx, docVersionId, projectList);
		// When the version belongs to more than one project, only the first project in the loaded
		// list is used for the notification.
		return !projectList.isEmpty() ? Optional.of(projectList.getFirst().getObjectID()) : Optional.empty();
	}

	private void queueDownloadAsResponse(final DownloadAsResponse downloadAsResponse) {
		if (downloadAsResponseExecutor == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "DownloadAs Response Executor is null!");
		}
		// The logged size counts the responses still waiting and does not include the one being
		// added.
		logger.log( java.util.logging.Level.INFO, "Queued DownloadAs response: queue size: " + downloadAsResponseExecutor.getQueue().size());
		// Returns at once; the download, storage and notification run later on the shared
		// executor, each in its own context.
		downloadAsResponseExecutor.execute( () -> processDownloadAsResponse(downloadAsResponse));
	}

	/**
	 * This timeout checks all perspectives with a status of 'Pending' that are older than a configurable
	 * age threshold (default is 30 minutes).  It asks the cloud for the result of each of these conversions
	 * and queues it for processing.  The check runs at a configurable interval (default is 10 minutes) and
	 * is skipped while a previous iteration is still busy.
	 */
	@Timeout
	protected void checkOrphanedDownloadAsRequests() {
		if (isBusy.compareAndSet(false, true)) {
			// The flag is cleared in finally, so a pass that throws still lets the next timeout
			// run.
			try {
				processOrphanedDownloadAsRequests();
			} finally {
				isBusy.set(false);
			}
		} else {
			logger.log(Level.INFO, "Previous iteration is still busy");
		}
	}

	private void processOrphanedDownloadAsRequests() {
		EjbSetup.withContextNoReturn(ctx -> {
			// Only rows still pending after the age threshold are returned, measured from the
			// started date set at submission.
			List<PerspectiveStatus> pendingStatuses = new PerspectiveStatusMgrDB().getPendingStatuses(ctx, ORPHAN_AGE_THRESHOLD_MS);
			for (PerspectiveStatus perspectiveStatus: pendingStatuses) {
				JsonObject cloudData = new Gson().fromJson(perspectiveStatus.getCloudData(), JsonObject.class);
				// Rows saved without cloud data cannot be polled and are skipped; Gson returns
				// null for null input, which covers a submission that stored no response object.
				if (cloudData == null) {
					continue;
				}
				String taskId = cloudData.has("taskId") ? cloudData.get("taskId").getAsString() : null;
				String nodeId = cloudData.has("nodeId") ? cloudData.get("nodeId").getAsString() : null;
				// Get the output URL from the cloud given the taskId and nodeId
				String outputUrl = eskocloudConvertService.getConversionStatus(eskocloudConvertService.getDAMConnection(), taskId, nodeId);
				DownloadAsResponse response = new DownloadAsResponse(perspectiveStatus.getDocVersionId(), perspectiveStatus.getPerspectiveName(),
						nodeId, taskId, outputUrl);
				queueDownloadAsResponse(response);
			}
		});
	}

	/**
	 * Wrapper class to house query parameters for an incoming DownloadAs response
	 */
	private static class DownloadAsResponse {
		private final String docVersionId;
		private final String perspectiveName;
		@Nullable
		private final String nodeId;
		@Nullable
		private final String taskId;
		@Nullable
		private final String outputUrl;

		public DownloadAsResponse(String docVersionId, String perspectiveName, @Nullable String nodeId, @Nullable String taskId, @Nullable String outputUrl) {
			this.docVersionId = docVersionId;
			this.perspectiveName = perspectiveName;
			this.nodeId = nodeId;
			this.taskId = taskId;
			this.outputUrl = outputUrl;
		}

		public String getDocVersionId() {
			return docVersionId;
		}
		public String getPerspectiveName() {
			return perspectiveName;
		}
		/**
		 * The nullable fields are returned as Optionals so callers branch with isPresent instead
		 * of null checks.
		 */
		public Optional<String> getNodeId() {
			return Optional.ofNullable(nodeId);
		}
		public Optional<String> getTaskId() {
			return Optional.ofNullable(taskId);
		}
		public Optional<String> getOutputUrl() {
			return Optional.ofNullable(outputUrl);
		}
	}

	@Override
	public void submitDownloadAsProofReport(String userIdentity, String userId, String docVersionId, DownloadPresetsData presetData, AppContext ctx, ProofReportRequest proofReportRequest) {
	    // The random suffix gives every request its own perspective and status row, so repeated
	    // reports with the same preset never overwrite each other; for a preset named "Proof" the
	    // name looks like Proof_ followed by a UUID.
	    String perspectiveName = presetData.getName() + "_" + UUID.randomUUID().toString();
		String statusId = "00001_0000000005";
	    String message = "Job failed";
	    
        DocumentMgrTMBean docMgrBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        AnnotationMgrBean annMgrBean = LocalBeanFinder.find(AnnotationMgrBean.class);
        ViewServerTMBean viewServBean = LocalBeanFinder.find(ViewServerTMBean.class);
        ProjectTMBean projBean = LocalBeanFinder.find(ProjectTMBean.class);
        ProfileDefaultTMBean profileDefaultBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
        ProfileDefaultBlobMgrTMBean profileDefaultBlobMgrTMBean = LocalBeanFinder.find(ProfileDefaultBlobMgrTMBean.class);
        // The service is built from local beans found at call time and from the caller's context,
        // which the preparation steps in generateProofReportPerspective use on this thread.
        ProofReportService proofReportService = new ProofReportService(docMgrBean,annMgrBean,viewServBean,projBean,profileDefaultBean,profileDefaultBlobMgrTMBean,ctx);

        statusId = "00001_0000000002";
        message = "Job has been started";
        try {
            // The started status is saved before any report work, so a failure to save it throws
            // here and nothing is queued.
            updatePerspectiveStatus(ctx, docVersionId, perspectiveName, userId, statusId, message, null, null);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error updating perspective status for docVersionId: " + docVersionId, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to submit proof report request", e);
        }
        // add the job to the asynchronous processing queue
        generateProofReportPerspective(proofReportService, userIdentity, proofReportRequest, docMgrBean, perspectiveName);
	}

	/**
	 * The data gathering and the ordered part list are built on the calling thread; only rendering
	 * and storage are passed to the report executor. The main page always comes first, followed by
	 * annotation, approval and quality check parts when the request asks for them.
	 */
	private void generateProofReportPerspective(ProofReportService proofReportService, String userIdentity, ProofReportRequest prr, DocumentMgrTMBean docMgr, String perspectiveName) {
	    // Load the document version
	    
	    final DocVersionView docVersionView = proofReportService.loadDocVersionView(userIdentity, prr.getDocVersionId());
	    ProofReportDataModel proofReportMetadata = proofReportService.initializeProofReportMetadata(userIdentity, docVersionView.getDoc().getObjectID(), prr, /*shouldGetUserRole=*/ true);
	    
	    VersionDTO vDTO = proofReportService.updateDocumentVersionDetails(userIdentity, prr, docVersionView, proofReportMetadata);
	    proofReportService.initializeFooterDetails(userIdentity, docVersionView.getDoc().getObjectID(), proofReportMetadata);
	    ReportDataProvider provider = proofReportService.getReportDataProvider(userIdentity, proofReportMetadata);
	    List<ReportPart> reportPartList = new ArrayList<>();
	    
	    proofReportService.appendMainPage(reportPartList);
	    if (prr.isAnnotationDetails()) {
	        proofReportService.appendAnnotationPage(reportPartList, prr.isZoomins(), prr.getAnnotationStatusFilter(), prr.getAnnotationUserFilter(), prr.getAnnotationOrientation());
	    }
	    if (prr.isApprovalDetails()) {
	        proofReportService.appendApprovalTable(reportPartList);
	    }
	    // The quality check page is added only when both the feature flag and the request option
	    // are on.
	    if (ProfileDefaultFeatureFlags.WC_ENABLE_COMPLY_AI.value() && prr.isQualityCheckDetails()) {
	        proofReportService.appendQualityCheckPage(reportPartList);
	    }
	    // The anonymous action captures the service, the document version view, the perspective
	    // name and the document manager. Its run method works in a new context from EjbSetup, not
	    // in the caller's context.
	    ProofReportGenerationAction action = new ProofReportGenerationAction(prr, userIdentity, proofReportMetadata, vDTO, provider, reportPartList) {
	        @Override
	        public void run() {
	            EjbSetup.withContextNoReturn(ctx -> {
	                TempFile tempFile = ctx.fileAPI().createTempDocVersionFile("Proof Report.pdf");
	                boolean reportGenerationFailed = false;
	                String reportFailureErrorMessage = "";
                    try {
                        generateReport(proofReportService, tempFile);
                    } catch (Exception e) {
                        reportGenerationFailed = true;
                        Throwable cause = e;
                        while (cause != null) {
                            if (cause instanceof WebCenterRemoteException) {
                                reportFailureErrorMessage = cause.getMessage();
                            }
                            cause = cause.getCause();
                        }
                        if (StringUtils.isEmpty(reportFailureErrorMessage)) {
                            reportFailureErrorMessage = e.getMessage();
                        }
                        logger.log(Level.SEVERE, "Error generating proof report", e);
                    }
	                
	                PerspectiveStatus perspectiveStatus = null;
	                // The result of rendering decides the first status choice; a failure during
	                // storage or notification below replaces it with failed and a post-processing
	                // message.
	                String statusId = reportGenerationFailed ? "00001_0000000005" : "00001_0000000003";
	                String message = reportGenerationFailed ? "Job Failed" : "Job completed successfully";
	                try {
	                    perspectiveStatus = new PerspectiveStatusMgrDB().getStatus(ctx, prr.getDocVersionId(), perspectiveName);
	                    // Without a status row, nothing is stored or sent, but the finally block
	                    // still deletes the temp file.
	                    if (perspectiveStatus == null) {
	                        logger.log(Level.WARNING, "No perspective status found for docVersionId: {0}", prr.getDocVersionId());
	                        return;
	                    }
	                    // The project is looked up through the document's project list with the
	                    // requesting user's identity, unlike the cloud path, which queries
	                    // projects by version id.
	                    Vector<Project> projects = docMgr.getDocumentProjectList(userIdentity, docVersionView.getDoc().getObjectID());
	                    Optional<String> projectIdOpt = projects != null && !projects.isEmpty() ? Optional.of(projects.firstElement().getObjectID()) : Optional.empty();
	                    if (!reportGenerationFailed) {
	                        // The PDF is stored before the notification so that the download link
	                        // in the event points at an existing perspective.
	                        cacheProofReportFile(ctx, prr.getDocVersionId(), perspectiveName, tempFile);
                            sendEmailNotification(ctx, prr.getDocVersionId(), perspectiveName, perspectiveStatus.getUserId(), projectIdOpt);
                        } else {
                            sendFailureNotification(ctx, prr.getDocVersionId(), perspectiveName, perspectiveStatus.getUserId(), projectIdOpt, reportFailureErrorMessage);
	                    }
	                } catch (Exception e) {
	                    logger.log(Level.SEVERE, "Error during post-report generation for docVersionId: {0}: {1}", 
	                        new String[]{prr.getDocVersionId(), e.getMessage()});
	                    statusId = "00001_0000000005";
	                    message = "Job failed during post-processing";
	                } finally {
	                    // The row is closed with a finished date whenever it was found; a failure
	                    // to save it is only logged, so the temp file is still deleted.
	                    if (perspectiveStatus != null) {
	                        try {
	                            updatePerspectiveStatus(ctx, perspectiveStatus.getDocVersionId(), perspectiveStatus.getPerspectiveName(), 
	                                perspectiveStatus.getUserId(), statusId, message, perspectiveStatus.getCloudData(), 
	                                new Timestamp(System.currentTimeMillis()));
	                        } catch (Exception e) {
	                            logger.log(Level.SEVERE, "Failed to update perspective status: {0}", e.getMessage());
	                        }
	                    }
	                    // Runs on every outcome, including the early return when no status row
	                    // exists.
	                    tempFile.delete();
	                }
	            });
	        }
	    };
	    // The method returns before the PDF exists; completion is shown only through the status
	    // row and the notification event.
	    generateProofReportAsynchronous(action);
	}

	@Override
	public void deletePerspective(String perspectiveName, String docVersionId) {
		// without a retention period the perspective is deleted right away, otherwise it is only marked for deletion
		if (retentionMinutes == 0) {
			PerspectiveHelper.deletePerspective(perspectiveName, docVersionId);
		} else {
			// Taken for any nonzero retention, including the default of 60 and negative values.
			// The value is fixed when the class loads, so a changed property takes effect only
			// after a restart.
			PerspectiveHelper.markPerspectiveForDeletion(perspectiveName, docVersionId);
		}
			
	}

	@Override
	public boolean isPerspectiveExist(String perspectiveName, String docVersionId) {
		return EjbSetup.withContext(ctx -> {
			// The Perspective object is a throwaway filled by the lookup; only the boolean result
			// is returned.
			return new PerspectiveDB().findByVersionIdAndName(ctx, docVersionId, perspectiveName, new Perspective(), false);
		});
	}
}
