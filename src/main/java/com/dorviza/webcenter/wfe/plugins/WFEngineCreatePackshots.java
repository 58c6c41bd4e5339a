/*
 * Runs a workflow node that turns the task's first input file into a cloud packshot job and
 * resumes the workflow when the results are ready. createPackshots checks the DAM connection and
 * the output folder, then creates, uploads and launches the job once, registers a webhook callback
 * and schedules a timed wait. handleTrigger takes either a callback body (byte[]) or a Boolean,
 * which leads to a status poll in checkJobStatus. Both paths end in getPackshots, which stores the
 * results and fires the trigger with an ok or error output. State shared across calls lives in the
 * iData packshot properties folderid, cloudjobid and waitcounter.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CloudPackshotsLicense;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.CloudErrorTags;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.jwt.subjects.IJWTSubject;
import com.dorviza.webcenter.jwt.subjects.TopicAndTriggerSubject;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.packshot.PackshotJob;
import com.dorviza.webcenter.packshot.PackshotMgrBean;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.dam.eskocloud.CloudDownloadResult;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudPackshotService;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.WFEngineWait;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomBootNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomCancelTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.w3c.dom.Element;

/**
 * Asynchronous node with its own boot and cancel handling: handleBootTrigger, handleCancel and
 * handleForceOutput below all reuse createPackshots or cleanupCloudObjects.
 */
public class WFEngineCreatePackshots extends WFEngineAbstractTaskExecuterWithParameter
		implements IAsyncNodeTrait, ICustomBootNodeTrait, ICustomCancelTrait {

	/**
	 * Parameter key whose value is a DAM connection ID; checkParameterStringValue resolves it with
	 * the "damconnection." prefix.
	 */
	private static final String DAMCONPARAMETER = "createpackshots.damconnection";
	private static final String OUTPUTFOLDERNAME = "createpackshots.outputfolder.name";

	/**
	 * Property name inside the DAM connection data that holds the encrypted cloud token read by
	 * decryptToken.
	 */
	private static final String CLOUD_TOKEN = "cloud_token";
	private static final String JOB = "Job";
	private static final String SHORT_LIVED_PREFIX = "local-short://";

	/**
	 * Status strings compared with the "jobStatus" field. Completed, Failed, Partially Completed
	 * and Cancelled end polling in checkJobStatus; Created triggers a relaunch on boot.
	 */
	private static final String JOB_STATUS_COMPLETED = "Completed";
	private static final String JOB_STATUS_CREATED = "Created";
	private static final String JOB_STATUS_CANCELLED = "Cancelled";
	private static final String JOB_STATUS_FAILED = "Failed";
	private static final String JOB_STATUS_PARTIALLY_COMPLETE = "Partially Completed";

	/**
	 * Shared by the synchronous methods and the daemon callbacks; a configured Jackson
	 * ObjectMapper can be used from several threads.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	private static final Logger logger = LogMgr.getLogger(WFEngineCreatePackshots.class);

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_create_packshots";
	}

	@Override
	public String getType() {
		return "createpackshots";
	}

	@Override
	public String getIcon() {

		return "/workflow/images/AutomaticTask-Create-Packshots.png";
	}

	@Override
	public boolean isTransparent() {

		return false;
	}

	@Override
	protected List<Parameter<?>> parameters(final String menu) {
		// Both parameters default to an empty string; the DAM connection is checked in
		// createPackshots, and the folder name is optional.
		return List.of(Parameter.damConnection(DAMCONPARAMETER, ""), Parameter.string(OUTPUTFOLDERNAME, ""));
	}

	@Override
	public boolean isEnabled() {

		// The node is available only while the cloud packshots license is present.
		return CloudPackshotsLicense.hasLicense();
	}

	@Override
	public boolean isUpdatingTokenData() {

		return true;
	}

	@Override
	protected boolean canForceOutput() {
		return true;
	}

	@Override
	public Map<String, Collection<Element>> getParameterCustomData(final Element root) {
		// Builds UI hints per parameter key: the DAM connection gets a damProviders element
		// holding a one-element JSON array plus a labelOnTop flag, and the output folder gets
		// keepLeftAligned.
		final Map<String, Collection<Element>> customData = new HashMap<>();

		final Element damProviders = root.getOwnerDocument().createElement("damProviders");
		final JSONArray json = new JSONArray();
		json.put("EskoCloud-Packshots");
		damProviders.setTextContent(json.toString());
		final Collection<Element> damProviderElements = new HashSet<>();
		damProviderElements.add(damProviders);
		final Element labelOnTopElement = root.getOwnerDocument().createElement("labelOnTop");
		labelOnTopElement.setTextContent("1");
		damProviderElements.add(labelOnTopElement);
		customData.put(DAMCONPARAMETER, damProviderElements);

		final Collection<Element> generalElements = new HashSet<>();
		final Element KeepLeftAligned = root.getOwnerDocument().createElement("keepLeftAligned");
		KeepLeftAligned.setTextContent("1");
		generalElements.add(KeepLeftAligned);
		customData.put(OUTPUTFOLDERNAME, generalElements);
		return customData;
	}

	@Override
	protected void checkParameterStringValue(final Map<String, Object> nodeParameters, final String name,
			final String value, final WF_TIteratorLogger logger) {
		// Only the DAM connection value is resolved through the "damconnection." lookup; every
		// other parameter keeps the superclass check.
		if (Objects.equals(name, DAMCONPARAMETER)) {
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "damconnection.", logger);
		} else
			super.checkParameterStringValue(nodeParameters, name, value, logger);
	}

	@Override
	public void Execute(final WF_TTaskExecution task) throws Exception {

		// A fresh trigger ID is generated per execution and carried through the webhook URL, the
		// wait and every FireTrigger call.
		final String trigger = getUniqueTriggerID(task);
		executeAsync(task, trigger);
	}

	@Override
	public WFExecutionOutput executeAsync(final WF_TTaskExecution task, final String asyncTrigger) throws Exception {

		createPackshots(task, asyncTrigger, false);
		// Returns null because the result is delivered later through the trigger, not
		// synchronously.
		return null;
	}

	private void createPackshots(final WF_TTaskExecution task, final String asyncTrigger,
			final boolean isBootTriggerCall) throws Exception {
		final String damConnectionID = (String) getParameter(task, DAMCONPARAMETER);
		// Fails on a missing connection ID before any lookup is attempted.
		if (!StringUtils.checkForValue(damConnectionID)) {
			throw new WFEngineNodeExecutionException("createpackshots.nodamconnection");
		}
		final DAMConnection damConnection = new DAMConnection();

		AppContext ctx = getWebCenterContext();
		// The ID format check runs first, so the database load is skipped for malformed values;
		// deleted connections are rejected like missing ones.
		if (!IdGenerator.isIDFormat(damConnectionID)
				|| !new DAMConnectionDB().load(ctx, damConnectionID, damConnection) || damConnection.isDeleted()) {
			throw new WFEngineNodeExecutionException("createpackshots.invalidconnection");
		}

		// A folder name that cannot be found throws foldernotfound; an empty optional result is
		// stored as an empty folderid, which getPackshots later passes to uploadDoc.
		final String folderId = loadProjectFolder(getCurrentProjectID(),
				(String) getParameter(task, OUTPUTFOLDERNAME),
				() -> new WFEngineNodeExecutionException("createpackshots.foldernotfound")).map(BaseObject::getObjectID)
				.orElse("");
		iData.setPackshotProperty("folderid", folderId);

		// Only the first file is used, so the list must be non-empty and its first entry must have
		// a value.
		if (iData.getFiles() == null || iData.getFiles().isEmpty()
				|| !StringUtils.checkForValue(iData.getFiles().get(0))) {
			throw new WFEngineNodeExecutionException("createpackshots.inputfilenotfound");
		}

		EskoCloudPackshotService service = new EskoCloudPackshotService();
		PackshotMgrBean packshotMgr = LocalBeanFinder.find(PackshotMgrBean.class);
		final Properties props = DAMProviderUtils.readData(damConnection.getData());
		final String cloudToken = decryptToken(props.getProperty(CLOUD_TOKEN));
		// Names cloud objects per project, task and token, e.g. "p1-t1-k1", giving the job name
		// "p1-t1-k1-Job".
		String cloudObjectPrefix = getCurrentProjectID() + "-" + getCurrentTask().getObjectID() + "-"
				+ task.getWFToken().getID();
		String jobName = cloudObjectPrefix + "-" + JOB;

		// The job is created only when no cloudjobid is stored yet. Because cloudjobid is saved
		// right after creation, a later boot call takes the else branch instead of creating a
		// second job.
		if (!StringUtils.checkForValue(iData.getPackshotProperty("cloudjobid"))) {

			PackshotJob packshotJob = packshotMgr.parsePackshot(iData.getFiles().get(0));

			JsonNode createJobResp = service.createJob(damConnection, packshotJob, ctx, cloudToken, cloudObjectPrefix);

			// Each action is an object with one field; the messages come from actions whose
			// statusCode is not 200, e.g. "name-(404)info". Throwing here leaves cloudjobid unset.
			if (createJobResp.get("failedActions").asInt() != 0) {
				ArrayList<String> failMessageList = new ArrayList<>();
				final Iterator<JsonNode> actionsIterator = createJobResp.get("actions").iterator();
				while (actionsIterator.hasNext()) {
					Map.Entry<String, JsonNode> node = actionsIterator.next().fields().next();
					if (node.getValue().get("statusCode").asInt() != 200) {
						String message = node.getKey() + "-(" + node.getValue().get("statusCode").asInt() + ")"
								+ node.getValue().get("info").asText();
						failMessageList.add(message);
						logger.log(Level.SEVERE, "WFEngineCreatePackshots::createPackshots", message);
					}
				}
				throw new WebCenterRemoteException(
						CloudErrorTags.CLOUD_JOB_CREATION_FAILED.parameterize(new Object[] { jobName }),
						failMessageList.toString());

			}
			String createdJobNodeId = createJobResp.get("jobNodeId").asText();
			iData.setPackshotProperty("cloudjobid", createdJobNodeId);

			// Each uploadURLs entry gives a target document id and content URI for one file of the
			// job.
			final Iterator<JsonNode> uploadURLsIterator = createJobResp.get("uploadURLs").iterator();
			while (uploadURLsIterator.hasNext()) {
				Map.Entry<String, JsonNode> node = uploadURLsIterator.next().fields().next();
				String externalDocID = node.getValue().get("id").asText();
				String contentURI = node.getValue().get("contentUri").asText();
				service.uploadFile(damConnection, ctx, contentURI,
						org.apache.commons.lang.StringUtils.substringBetween(node.getKey(), SHORT_LIVED_PREFIX, "/"),
						externalDocID, getCurrentProjectID());
			}
			// The trigger is registered before the webhook is created and the job launched, so it
			// already exists whenever the callback can arrive.
			addTrigger(asyncTrigger, task);
			createWebHook(asyncTrigger, packshotMgr, service, damConnection, ctx, cloudToken, jobName);

			service.launchJob(createdJobNodeId, jobName, damConnection, cloudToken);

		} else if (StringUtils
				.checkForValue(iData.getPackshotProperty("cloudjobid"))
				&& isBootTriggerCall) {

			// On boot, an existing job is relaunched with a new webhook only if it is still
			// Created; otherwise only the wait below is renewed.
			String jobJson = service.getJob(damConnection, iData.getPackshotProperty("cloudjobid"), cloudToken, true);
			String jobStatusStr = mapper.readTree(jobJson).path("jobStatus").asText();
			if (JOB_STATUS_CREATED.equals(jobStatusStr)) {
				createWebHook(asyncTrigger, packshotMgr, service, damConnection, ctx, cloudToken, jobName);
				service.launchJob(iData.getPackshotProperty("cloudjobid"), 
						jobName, damConnection, cloudToken);
			}
			
		}
		
		// The poll counter restarts at 0 each time a new wait is scheduled.
		iData.setPackshotProperty("waitcounter", "0");
		// On boot, the old wait for this trigger is dropped before a new one replaces it.
		if(isBootTriggerCall) {
			cancelAndDeleteWait(asyncTrigger);
		}
		final WFEngineWait wait = new WFEngineWait(task.getWFToken().getWFID(), asyncTrigger, getWaitTime());
		// A wait whose time has already passed is neither saved nor given a date trigger.
		if (!isWaitOver(wait.getWaitUntil())) {
			new WFEngineWaitDB().save(getWebCenterContext(), wait);
			getWFEngineBean().addDateTrigger(wait.getWaitUntil(), asyncTrigger);
		}
	}

	private void createWebHook(final String asyncTrigger, PackshotMgrBean packshotMgr, EskoCloudPackshotService service,
			final DAMConnection damConnection, AppContext ctx, final String cloudToken, final String jobName) throws Exception {
		String weburl = getWebURL();
		// The callback URL carries the trigger, e.g. "<webURL>PackshotsServlet.wcr?trigger=T1",
		// and the JWT in the headers is issued for that same trigger.
		String returnURL = weburl + "PackshotsServlet.wcr?trigger=" + asyncTrigger;
		ObjectNode objectNode = mapper.createObjectNode();
		objectNode.put("callback", returnURL);
		ObjectNode headers = mapper.createObjectNode();
		objectNode.set("headers", headers);
		IJWTSubject subject = new TopicAndTriggerSubject("Generate-packshots-for-trigger-",
				asyncTrigger);
		String token = LocalBeanFinder.find(JWTManagerBean.class).createJWT(subject);
		headers.put("token", token);
		service.createWebhook(damConnection, ctx, cloudToken, objectNode.toString(), iData.getPackshotProperty("cloudjobid"), jobName);
	}


	private Timestamp getWaitTime() {
		// The value is in seconds: the default 3600 gives 3,600,000 ms, one hour from now.
		int waitOffsetInSeconds = getProfileDefaultTMBean().loadOptionalLocal("WF_CP_WAIT", 3600);
		 
		Timestamp waitTS = new Timestamp(System.currentTimeMillis() + waitOffsetInSeconds*1000);
		
		return waitTS;
	}
	
	private int convertToInt(final String waitCounter) {
		try {
			// NumberUtils.toInt returns 0 for null or non-numeric text, so a missing counter
			// counts as 0.
			return NumberUtils.toInt(waitCounter);
		}catch(Exception ne) {
			return 1;
		}
		
	}
	private void getPackshots(final Object triggerData, final String asyncTrigger, final DAMConnection damConnection,
			final String cloudToken, final EskoCloudPackshotService service) {
		// Runs on a daemon with its own AppContext, which is set on this executor before any
		// service call.
		getContextProviderBean().asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {

			@Override
			public Object exec(final AppContext ctx) throws Exception {
				final JsonNode nodeData = (JsonNode) triggerData;
				setWebCenterContext(ctx);

				final WFExecutionOutput executionOutput = new WFExecutionOutput();
				// Created before the loop so that every downloaded packshot is added to the same
				// token data.
				WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);

				try {
					String jobStatus = nodeData.path("jobStatus").asText();

					if (JOB_STATUS_COMPLETED.equals(jobStatus)) {

						// Each packshot node id is downloaded and stored as a new document in the
						// saved folderid, keeping its original file name and document type.
						final Iterator<JsonNode> packshotsIterator = nodeData.path("packshots").iterator();
						while (packshotsIterator.hasNext()) {
							String packshotNodeId = packshotsIterator.next().asText();
							CloudDownloadResult downloadResult = service.downloadAsRemoteFile(ctx, packshotNodeId,
									damConnection, cloudToken);
							DocVersion newDoc = uploadDoc(downloadResult.originalFilename(),
									downloadResult.remoteFile(), iData.getPackshotProperty("folderid"), 
									downloadResult.docTypeID(), null);
							tokenData.addFile(newDoc.getObjectID(), downloadResult.originalFilename());
						}

						executionOutput.addOutputData("wfoutput.ok", tokenData);
					} else {
						String errorMessage = "";
						// Cancelled jobs get a fixed message key; any other non-completed status
						// re-reads the job and uses its errorInfo text.
						if (JOB_STATUS_CANCELLED.equals(jobStatus)) {
							errorMessage = "createpackshots.jobcancelled";
						} else {
							
							final String jobJson = service.getJob(damConnection, iData.getPackshotProperty("cloudjobid"), cloudToken, true);
							errorMessage = mapper.readTree(jobJson).path("errorInfo").asText();
						}

						logger.log(Level.SEVERE, "WFEngineCreatePackshots::getPackshots", errorMessage);
						// Errors are recorded with code 999 and sent on the "@AnyError@" output.
						iData.addError(999, errorMessage);
						tokenData = new WFEngineTokenData(iData, true);
						executionOutput.addOutputData("@AnyError@", tokenData);
					}
					getWFEngineBean().FireTrigger(asyncTrigger, executionOutput);

				} catch (Exception e) {
					// Any failure still fires the trigger with an error output rather than leaving
					// it unfired.
					logger.log(Level.SEVERE, "WFEngineCreatePackshots::getPackshots", e);
					iData.addError(999, e.getMessage());
					tokenData = new WFEngineTokenData(iData, true);
					executionOutput.addOutputData("@AnyError@", tokenData);
					getWFEngineBean().FireTrigger(asyncTrigger, executionOutput);
				}
				return null;
			}
		});
	}

	@Override
	public void handleTrigger(final WF_TTaskExecution task, final String asyncTrigger, final Object triggerData)
			throws Exception {

		final String jobId = iData.getPackshotProperty("cloudjobid");
		// Every branch below needs the connection and decrypted token, so both are loaded first.
		logger.info("handleTrigger called with trigger " + asyncTrigger + "jobId " + jobId);
		final String damConnectionID = (String) getParameter(task, DAMCONPARAMETER);
		final DAMConnection damConnection = new DAMConnection();
		new DAMConnectionDB().load(getWebCenterContext(), damConnectionID, damConnection);

		final Properties props = DAMProviderUtils.readData(damConnection.getData());
		final String cloudToken = decryptToken(props.getProperty(CLOUD_TOKEN));
		EskoCloudPackshotService service = new EskoCloudPackshotService();

		// A byte[] payload is the callback body: it is parsed as JSON, the pending wait is
		// cancelled and the results are fetched.
		if (triggerData != null && triggerData instanceof byte[]) {
			final JsonNode jsonNodeData = mapper.readTree((byte[]) triggerData);
			cancelAndDeleteWait(asyncTrigger);
			logger.info("getPackshots  called after the servlet call");
			getPackshots(jsonNodeData, asyncTrigger, damConnection, cloudToken, service);

		} else if (triggerData != null && triggerData instanceof Boolean) {
			int waitCount = convertToInt(iData.getPackshotProperty("waitcounter"));
			logger.info("checking job status after wait expired");
			iData.setPackshotProperty("waitcounter", String.valueOf((waitCount+1)));
			checkJobStatus(task, damConnection, cloudToken, service, asyncTrigger);
		} else {

			// Any other payload, including the WFExecutionOutput and Pair objects fired by this
			// class, removes the job's cloud objects when a job id exists, then leaves output
			// handling to the superclass.
			if(org.apache.commons.lang.StringUtils.isNotBlank(jobId)) {
				cleanupCloudObjects(damConnection, jobId, cloudToken, service);
			}
			super.handleTrigger(task, asyncTrigger, triggerData);

		}
	}

	private void cleanupCloudObjects(final DAMConnection damConnection, final String jobId, final String cloudToken,
			EskoCloudPackshotService service) {

		// Collects packshot and uploaded file node ids and deletes them in one call; an exception
		// while listing or deleting them propagates.
		final List<String> fileList = new ArrayList<>();

		fileList.addAll(service.getPackshotsForJob(damConnection, jobId, cloudToken));
		fileList.addAll(service.getFileNodeIdsForJob(damConnection, jobId, cloudToken));

		if (!fileList.isEmpty()) {
			service.deleteFiles(fileList, damConnection, cloudToken);
		}
		
		try {
			String jobJson = service.getJob(damConnection, iData.getPackshotProperty("cloudjobid"), cloudToken, true);
			String jobStatusStr = mapper.readTree(jobJson).path("jobStatus").asText();
			// The job itself is deleted unless its status is Failed or Partially Completed; errors
			// in this step are only logged.
			if(!(JOB_STATUS_FAILED.equals(jobStatusStr) || JOB_STATUS_PARTIALLY_COMPLETE.equals(jobStatusStr))) {
				service.deleteJob(jobId, damConnection, cloudToken);
			}
						
		}catch(Exception e) {
			logger.log(Level.SEVERE, "WFEngineCreatePackshots::cleanupCloudObjects", e);
		}
		

	}

	@Override
	public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
		
		// The boot run reuses the first active trigger so that the existing trigger, webhook and
		// wait stay linked to it.
		createPackshots(task, task.getActTriggers()[0], true);
	}

	private void checkJobStatus(final WF_TTaskExecution task, final DAMConnection damConnection,
			final String cloudToken, EskoCloudPackshotService service, final String asyncTrigger) {

		getContextProviderBean().asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {

			@Override
			public Object exec(final AppContext ctx) throws Exception {

				setWebCenterContext(ctx);

				try {
					String jobJson = service.getJob(damConnection, iData.getPackshotProperty("cloudjobid"), cloudToken, true);

					String jobStatusStr = mapper.readTree(jobJson).path("jobStatus").asText();

					// Statuses other than the four final ones mean the job is still running, so
					// another wait is scheduled.
					if (!(JOB_STATUS_FAILED.equals(jobStatusStr) || JOB_STATUS_COMPLETED.equals(jobStatusStr)
							|| JOB_STATUS_PARTIALLY_COMPLETE.equals(jobStatusStr)
							|| JOB_STATUS_CANCELLED.equals(jobStatusStr))) {
						int waitCount = convertToInt(iData.getPackshotProperty("waitcounter"));
						// With the defaults (one-hour wait, max 24), polls at counters 1 to 24
						// extend the wait and counter 25 fails, about 25 hours after the first
						// wait.
						int maxWaitCount = getProfileDefaultTMBean().loadOptionalLocal("WF_CP_MAX_WAIT_COUNT", 24);

						if (waitCount<=maxWaitCount) {
							boolean waitMore = waitABitMore(asyncTrigger, getWaitTime());
							if (!waitMore) {
								logErrorAndFireTrigger("WFEngineCreatePackshots::checkJobStatus",
										"createpackshots.couldnotaddadditionalwaittime", asyncTrigger);
							}
						} else {
							logErrorAndFireTrigger("WFEngineCreatePackshots::checkJobStatus",
									"createpackshots.maxwaittimeexceeded", asyncTrigger);
						}

					} else {

						ObjectNode objectNode = mapper.createObjectNode();
						objectNode.put("jobId", iData.getPackshotProperty("cloudjobid"));
						objectNode.put("jobStatus", jobStatusStr);

						if (JOB_STATUS_COMPLETED.equals(jobStatusStr)) {
							
							int defListSize = service.getDefinitionListSizeForJob(damConnection,
									iData.getPackshotProperty("cloudjobid"), cloudToken);

							// packshots may not all be listed yet; retry with growing delay until counts match
							List<String> packshotList = new ArrayList<String>();
							// Sleeps 0, 2000 and 4000 ms before the three fetches; the delay then
							// reaches 8000 and the loop stops, about 6 seconds in total.
							int retryDelay=0;
							while(defListSize>0 && defListSize!=packshotList.size()) {
								Thread.sleep(retryDelay);
								packshotList = service.getPackshotsForJob(damConnection,
										iData.getPackshotProperty("cloudjobid"), cloudToken);
								retryDelay = (retryDelay==0)
										? 2000
										: retryDelay*2;
								if(retryDelay == 8000) {
									break;
								}
							}
							// A list that still differs from the definition count after the
							// retries is an error; when defListSize is 0 or less, the packshot
							// list stays empty.
							if(defListSize>0 && defListSize!=packshotList.size()) {
								throw new WebCenterRemoteException(CloudErrorTags.CLOUD_PACKSHOTS_COUNT_NOT_MATCH_DEFINITIONS);
							}

							ArrayNode arrayNode = objectNode.putArray("packshots");
							    packshotList.stream()
								.forEach((packshot) -> arrayNode.add(packshot));
						}
						// Builds the same jobId, jobStatus and packshots shape as a callback body,
						// so getPackshots handles both paths alike.
						JsonNode jsonNodeData = mapper.readTree(objectNode.toString());		
						
						logger.info("getPackshots  called after wait");
						getPackshots(jsonNodeData, asyncTrigger, damConnection, cloudToken, service);
					}

				} catch (Exception e) {
					// Errors raised while polling, including a count mismatch, become an error
					// output for the trigger.
					logErrorAndFireTrigger("WFEngineCreatePackshots::checkJobStatus", e.getMessage(), asyncTrigger);
				}
				return null;
			}
		});
	}

	private void logErrorAndFireTrigger(final String logMessage, final String errorMessage,
			final String asyncTrigger) throws Exception {
		logger.log(Level.SEVERE, logMessage, errorMessage);
		// The wait is cancelled first so that it cannot fire again after this error.
		cancelAndDeleteWait(asyncTrigger);
		iData.addError(999, errorMessage);
		final WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
		// The Pair of TRUE and token data is the payload sent with this trigger.
		final Pair<Boolean, WFEngineTokenData> triggerData = new Pair(Boolean.TRUE, tokenData);
		getWFEngineBean().FireTrigger(asyncTrigger, triggerData);
	}

	private String decryptToken(final String cloudToken) {
		String tokenDecrypted = null;
		try {
			// A missing token stays null; a decryption failure is logged and rethrown as a node
			// execution error.
			tokenDecrypted = cloudToken != null
					? Encryption.decrypt(cloudToken, ProfileDefaultDB.hash)
					: null;
			return tokenDecrypted;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "WFEngineCreatePackshots::decryptToken", e);
			throw new WFEngineNodeExecutionException("Unable to decrypt cloud token");
		}
	}

	@Override
	public void handleCancel(final WF_TTaskExecution task, final Collection<String> triggersToCancel) throws Exception {
		
		final String damConnectionID = (String) getParameter(task, DAMCONPARAMETER);
		final DAMConnection damConnection = new DAMConnection();
		new DAMConnectionDB().load(getWebCenterContext(), damConnectionID, damConnection);

		final Properties props = DAMProviderUtils.readData(damConnection.getData());
		final String cloudToken = decryptToken(props.getProperty(CLOUD_TOKEN));
		EskoCloudPackshotService service = new EskoCloudPackshotService();
		// Each wait is cancelled in its own try so that one failure does not stop the others.
		triggersToCancel.stream().forEach((asyncTrigger) -> {
			try {
				cancelAndDeleteWait(asyncTrigger);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "WFEngineCreatePackshots::handleCancel", e);
			}
		});
		
		// Cloud cleanup runs after the waits are cancelled, using the stored job id.
		cleanupCloudObjects(damConnection, iData.getPackshotProperty("cloudjobid"), cloudToken, service);

	}

	@Override
	public void handleForceOutput(final WF_TTaskExecution task, final String asyncTrigger, final String output)
			throws Exception {
		final String damConnectionID = (String) getParameter(task, DAMCONPARAMETER);
		final DAMConnection damConnection = new DAMConnection();
		new DAMConnectionDB().load(getWebCenterContext(), damConnectionID, damConnection);
		final Properties props = DAMProviderUtils.readData(damConnection.getData());
		final String cloudToken = decryptToken(props.getProperty(CLOUD_TOKEN));
		EskoCloudPackshotService service = new EskoCloudPackshotService();
		
		final WFEngineTokenData outdata;
		// Only "wfoutput.ok" and "wfoutput.error" are accepted, ignoring case; both carry the
		// current iData.
		if (output.equalsIgnoreCase("wfoutput.ok")) {
			outdata = new WFEngineTokenData(iData, true);
			task.addOutData("wfoutput.ok", outdata);
		}

		else if (output.equalsIgnoreCase("wfoutput.error")) {
			outdata = new WFEngineTokenData(iData, true);
			task.addOutData("wfoutput.error", outdata);
		} else {
			// Any other output name returns without cancelling the wait or cleaning up.
			return;
		}
		// Removes the trigger dependency and consumes the token, then cancels the wait and deletes
		// the cloud objects.
		task.removeDepTrigger(asyncTrigger);
		task.getWFToken().setConsumed();
		cancelAndDeleteWait(asyncTrigger);
		cleanupCloudObjects(damConnection, iData.getPackshotProperty("cloudjobid"), cloudToken, service);

	}

	@Override
	public List<String> loadWFsToReconsider(final AppContext ctx) throws Exception {
		// Returns an empty list, so this node adds no workflows to reconsider.
		return Collections.emptyList();
	}
}
