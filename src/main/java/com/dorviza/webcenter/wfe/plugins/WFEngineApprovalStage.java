/*
 * Starts a document approval stage for each file on the incoming workflow token, then waits on
 * per-stage triggers and routes the token to an approved, conditionally approved, rejected or
 * error output, or to a new-version output. Execute turns the node parameters (approvers,
 * rejection and review options, new-version handling, approval master, notifications, due date)
 * into a ComplexApprovalStage and a ComplexApprovalRule, starts the cycle, and registers a
 * "stage.<approval info id>" trigger for each stage left in state 1. handleTrigger and
 * handleBootTrigger consume those triggers later. A DocVersionApprovalInfo payload that is deleted
 * or finished emits an output token and marks its file processed. A String payload carrying a new
 * doc version ID either moves the trigger to that version's stage or emits a new-version token.
 * The inherited iData token data ties the calls together through its file list, per-file processed
 * flags and status.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ComplexApprovalCheckDocumentInterface;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.WcEventBase;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.xml.ComplexApprovalRuleXml;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class WFEngineApprovalStage extends WFEngineAbstractTaskExecuter {

	/*
	 * Menu keys
	 */
	private static final String MENU_STAGE_SETUP = "approvalstage.menuStagesetup";
	/**
	 * Parameter keys, read back by getParameter in Execute; the menu-key arrays built from them
	 * must stay aligned position by position with getParameterClasses and getParameterTypes.
	 */
	private static final String sStageName = "approvalstage.stagename";
	private static final String sStageApprovers = "approvalstage.approvers";
	private static final String sAllowConditionalApproval = "approvalstage.allowconditionalapproval";
	private static final String sInheritPreviousApproval = "approvalstage.inheritpreviousapprovals";
	private static final String sUponRejection = "approvalstage.uponrejection";

	public static class sUponRejectionValues {
		public static final int sOnRejectContinue = 0;
		public static final int sOnRejectStopImmediate = 1;
	};

	public static class sUponRejectionStrings {
		public static final String sOnRejectContinue = "approvalstage.onrejectcontinue";
		public static final String sOnRejectStopImmediate = "approvalstage.onrejectstopimmediate";
	};

	/**
	 * Enum choices for the upon-rejection parameter; Execute compares the stored choice against
	 * these same strings, ignoring case.
	 */
	private static final String[] sUponRejectionOptions = { sUponRejectionStrings.sOnRejectContinue, sUponRejectionStrings.sOnRejectStopImmediate };

	private static final String sRequireReview = "approvalstage.requirereview";
	/**
	 * Execute maps these choices in order to 0, 1 and 2, and keeps 0 when the value is unset or
	 * unrecognised.
	 */
	private static final String[] sRequireReviewOptions = { "RequireReviewNo", "RequireReviewAny",
			"RequireReviewCurrent" };

	private static final String MENU_DUEDATE = "approvalstage.menuDuedate";
	/**
	 * Radio choices for the due date; getParameterClasses attaches a set of sub-parameters to
	 * each, and calculateStageDueDate branches on which one is stored.
	 */
	private static final String sDueDateOption = "approvalstage.duedateoption";
	private static final String sDueDateOptionNone = "approvalstage.duedatenone";
	private static final String sDueDateOptionFlexible = "approvalstage.duedateflexible";
	private static final String sDueDateOptionFixed = "approvalstage.duedatefixed";
	private static final String sDueDateOptionLinked = "approvalstage.duedatelinked";

	private static final String sDueDateLeadReference = "approvalstage.leadreference";
	private static final String sDueDateLeadPlanning = "approvalstage.leadplanning";
	private static final String sDueDateLeadPlanningForwards = "approvalstage.leadplanningforwards";
	private static final String sDueDateLeadPlanningBackwards = "approvalstage.leadplanningbackwards";
	private static final String sDueDateLeadDays = "approvalstage.leaddays";
	private static final String sDueDateLeadTime = "approvalstage.leadtime";

	private static final String sDueDateFlexibleLeadReference = "approvalstage.duedateflexiblereference";
	private static final String sDueDateFlexiblePercentage = "approvalstage.duedateflexiblepercentage";

	private static final String sDueDateMinimumLeadDays = "approvalstage.minleaddays";
	private static final String sDueDateMinimumLeadTime = "approvalstage.minleadtime";

	private static final String sDueDateProjectDate = "approvalstage.duedateprojectdate";

	private static final String MENU_APPROVAL_SETTINGS = "approvalstage.menuApprovalsettings";
	private static final String sNewVersionOption = "approvalstage.newversionoption";
	private static final String sNewVersionRestart = "approvalstage.newversionrestart";
	private static final String sNewVersionContinue = "approvalstage.newversioncontinue";
	private static final String sNewVersionOutputPin = "approvalstage.newversionoutputpin";
	/**
	 * Execute maps continue to 1, restart to 2 and output pin to 3, and falls back to 2 when the
	 * value is unset or unrecognised.
	 */
	private static final String[] sNewVersionOptions = { sNewVersionRestart, sNewVersionContinue, sNewVersionOutputPin };

	private static final String sApprovalMaster = "approvalstage.approvalmaster";
	private static final String sNotifications = "approvalstage.notifications";

	@Override
	public String getType() {
		return "approvalstage";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Start-Approval-Stage.png";
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/topic/to_wc_StartApprCyclestageNode";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public boolean isUpdatingTokenData() {
		return true;
	}

	@Override
	public String[] getMenus() {
		return new String[] { MENU_STAGE_SETUP, MENU_DUEDATE, MENU_APPROVAL_SETTINGS };
	}

	/**
	 * Returns the keys shown under a menu, or an empty array for any other menu name. The
	 * conditional-approval key is present only when isPharmaConditionalApprovalAllowed is true, so
	 * the three parameter methods all make the same check to keep keys, defaults and types in
	 * step.
	 */
	@Override
	public String[] getParameterKeys(String menu) {
		switch (menu) {
		case MENU_STAGE_SETUP:
			if (isPharmaConditionalApprovalAllowed()) {
				return new String[] { sStageName, sStageApprovers, sAllowConditionalApproval, sInheritPreviousApproval,
						sUponRejection, sRequireReview };
			} else {
				return new String[] { sStageName, sStageApprovers, sInheritPreviousApproval, sUponRejection,
						sRequireReview };
			}
		case MENU_APPROVAL_SETTINGS:
			return new String[] { sNewVersionOption, sApprovalMaster, sNotifications };

		case MENU_DUEDATE:
			return new String[] { sDueDateOption, sDueDateMinimumLeadDays, sDueDateMinimumLeadTime };
		}
		return new String[] {};
	}

	@Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		case MENU_STAGE_SETUP: {
			if (isPharmaConditionalApprovalAllowed()) {
				// Defaults line up with the keys: empty stage name, empty approvers, conditional
				// approval true, inherit false, then the two enum option arrays.
				return new Object[] { "", "", true, false, sUponRejectionOptions, sRequireReviewOptions };
			} else {
				return new Object[] { "", "", false, sUponRejectionOptions, sRequireReviewOptions };
			}
		}

		// The due-date radio default is a Pair of the option-to-sub-parameter table and the
		// selected option (none), followed by the minimum lead days and minimum lead time, both
		// "0".
		case MENU_DUEDATE: {
			WFEngineParameterWrapper basedOnDate = new WFEngineParameterWrapper(
					sDueDateLeadReference, "Data", "<now/>");
			WFEngineParameterWrapper leadDate = new WFEngineParameterWrapper(
					sDueDateLeadDays, "String", "1");
			WFEngineParameterWrapper leadTime = new WFEngineParameterWrapper(
					sDueDateLeadTime, "String", "0");
			WFEngineParameterWrapper leadPlanning = new WFEngineParameterWrapper(
					sDueDateLeadPlanning, "Enum",
					new String[] { sDueDateLeadPlanningForwards, sDueDateLeadPlanningBackwards });

			// Fixed lead: a reference date defaulting to now, 1 day, 0 hours, and a forwards or
			// backwards planning choice.
			WFEngineParameterWrapper[] fixedLead = new WFEngineParameterWrapper[] { basedOnDate,
					leadDate, leadTime, leadPlanning };

			WFEngineParameterWrapper flexReference = new WFEngineParameterWrapper(
					sDueDateFlexibleLeadReference, "String", "<tname.taskduedate/>");
			WFEngineParameterWrapper flexPercentage = new WFEngineParameterWrapper(
					sDueDateFlexiblePercentage, "String", "20");

			// Flexible lead: a reference date defaulting to the task due date and a percentage
			// defaulting to 20.
			WFEngineParameterWrapper[] flexibleLead = new WFEngineParameterWrapper[] {
					flexReference, flexPercentage };

			WFEngineParameterWrapper projectDate = new WFEngineParameterWrapper(sDueDateProjectDate,
					"DateTimePicker", "");

			WFEngineParameterWrapper[] linkedDate = new WFEngineParameterWrapper[] { projectDate };
			Hashtable<String, WFEngineParameterWrapper[]> dueDate = new Hashtable<String, WFEngineParameterWrapper[]>();
			// The none option carries no sub-parameters at all.
			dueDate.put(sDueDateOptionNone, new WFEngineParameterWrapper[] {});
			dueDate.put(sDueDateOptionFixed, fixedLead);
			dueDate.put(sDueDateOptionFlexible, flexibleLead);
			dueDate.put(sDueDateOptionLinked, linkedDate);

			return new Object[] { new Pair<Hashtable<String, WFEngineParameterWrapper[]>, String>(dueDate, sDueDateOptionNone),
					"0", "0" };
		}

		case MENU_APPROVAL_SETTINGS:
			// New-version enum, approval master defaulting to "uploader", and empty notification
			// settings.
			return new Object[] { sNewVersionOptions, "uploader", "" };

		}
		return new Object[] {};
	}

	@Override
	public String[] getParameterTypes(String menu) {
		switch (menu) {
		case MENU_STAGE_SETUP:
			if (isPharmaConditionalApprovalAllowed()) {
				// Types are positional and must match the key arrays above, including the extra
				// Boolean when conditional approval is allowed.
				return new String[] { "String", "Approvers", "Boolean", "Boolean", "Enum", "Enum" };
			} else {
				return new String[] { "String", "Approvers", "Boolean", "Enum", "Enum" };
			}
		case MENU_APPROVAL_SETTINGS:
			return new String[] { "Enum", "ApprovalMaster", "ApprovalNotifications" };

		case MENU_DUEDATE:
			return new String[] { "radio", "String", "String" };

		}
		return new String[] {};
	}

	@Override
	public Map<String, Collection<Element>> getParameterCustomData(Element root) {
		// Disable the Enum smartnames
		Map<String, Collection<Element>> customData = new HashMap<>();
		// Applied to the three enum parameters whose stored values are the fixed option keys
		// matched in Execute.
		disableEnumSmartnames(root, customData, sUponRejection);
		disableEnumSmartnames(root, customData, sRequireReview);
		disableEnumSmartnames(root, customData, sNewVersionOption);
		return customData;
	}

	@Override
	public Object[] getWorkflowOutputs() {
		// Each entry pairs an output name with a number; the error output shares number 2 with the
		// rejected output.
		return new Object[] { new Object[] { WFEngineConstants.sOutputApproved, 0 },
				new Object[] { WFEngineConstants.sOutputCondApproved, 1 },
				new Object[] { WFEngineConstants.sOutputRejected, 2 },
				new Object[] { WFEngineConstants.sOutputError, 2 } };
	}

	/**
	 * Runs once per incoming token: parses all parameters up front, then starts or continues an
	 * approval cycle per file, and either registers triggers to wait on or consumes the token when
	 * nothing is pending.
	 */
	@Override
	public void Execute(final WF_TTaskExecution task) throws Exception {
		// Calls the parent implementation directly, because the override in this class has an
		// empty body and a plain call would skip the deleted-file check.
		super.checkForDeletedFiles(task, iData);

		final Vector<String> files = iData.getFiles();
		// An empty file list fails the node before any parameter is read or any document is
		// touched.
		if (files.isEmpty())
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");

		Vector<ComplexStageApprover> complexApprovers = new Vector<ComplexStageApprover>();
		// The approvers parameter is expected as a map whose values are maps holding "id" and
		// "type" strings, keys matched ignoring case. If the parameter is absent or not a map the
		// stage gets no approvers; any malformed entry aborts the whole Execute before any
		// document is processed.
		Object obj = getParameter(task, sStageApprovers);
		if (obj != null && obj instanceof Map) {
			Map<String, Object> approvers = (Map<String, Object>) obj;
			for (Map.Entry<String, Object> approver : approvers.entrySet()) {
				Object approverParametersObj = approver.getValue();

				if (approverParametersObj != null && approverParametersObj instanceof Map) {
					Map<String, Object> approverParameters = (Map<String, Object>) approverParametersObj;
					String id = null;
					String type = null;

					for (Map.Entry<String, Object> approverParameter : approverParameters.entrySet()) {
						Object value = approverParameter.getValue();
						if ("id".equalsIgnoreCase(approverParameter.getKey())) {
							if (value instanceof String) {
								id = (String) value;
							}

						} else if ("type".equalsIgnoreCase(approverParameter.getKey())) {
							if (value instanceof String) {
								type = (String) value;
							}
						}
					}

					if (StringUtils.checkForValue(id) && StringUtils.checkForValue(type)) {
						// If there is a value
						final ComplexStageApprover newApprover = new ComplexStageApprover();
						// Type mapping: OneOfGroup gives 1, AllOfGroup 2, OneOfRole 3, and any
						// other type string leaves 0.
						short appType = 0;

						if (type.equalsIgnoreCase("OneOfGroup")) {
							appType = 1;
						} else if (type.equalsIgnoreCase("AllOfGroup")) {
							appType = 2;
						} else if (type.equalsIgnoreCase("OneOfRole")) {
							appType = 3;
						}

						// The prefix picks the approver kind and is stripped before the ID check;
						// for example "grp.<id>" becomes a group approver with the role flag
						// false, while "role.<id>" sets it true. An ID without one of the three
						// prefixes is rejected.
						if (id.startsWith("role.")) {
							id = id.substring("role.".length());
							if (!IdGenerator.isIDFormat(id)) {
								throw new InvalidParameterException("Invalid approver ID " + id + " specified.");
							}
							newApprover.setGroupID(id, appType, true);
						} else if (id.startsWith("grp.")) {
							id = id.substring("grp.".length());
							if (!IdGenerator.isIDFormat(id)) {
								throw new InvalidParameterException("Invalid approver ID " + id + " specified.");
							}
							newApprover.setGroupID(id, appType, false);
						} else if (id.startsWith("usr.")) {
							id = id.substring("usr.".length());
							if (!IdGenerator.isIDFormat(id)) {
								throw new InvalidParameterException("Invalid approver ID " + id + " specified.");
							}
							newApprover.setUserID(id);
						} else {
							throw new InvalidParameterException("Invalid approver ID " + id + " specified.");
						}
						complexApprovers.add(newApprover);
					} else {
						throw new InvalidParameterException("Invalid Approvers XML.");
					}
				} else {
					throw new InvalidParameterException("Invalid Approvers XML.");
				}
			}
		}

		// Read only when the feature is allowed; otherwise false regardless of what is stored.
		// Boolean.parseBoolean yields false for null or any text other than "true" ignoring case.
		boolean condApprovalAllowed = false;
		if (isPharmaConditionalApprovalAllowed()) {
			condApprovalAllowed = Boolean.parseBoolean(
					(String) getParameter(task, WFEngineApprovalStage.sAllowConditionalApproval));
		}
		boolean inheritPreviousApprovals = Boolean
				.parseBoolean((String) getParameter(task, WFEngineApprovalStage.sInheritPreviousApproval));
		String uponRejectionString = (String) getParameter(task, WFEngineApprovalStage.sUponRejection);
		// Continue maps to 2 and stop-immediately to 1; an unset or unknown value keeps 2.
		int uponRejectOption = 2;
		if (uponRejectionString != null) {
			if (uponRejectionString.equalsIgnoreCase("approvalstage.onrejectcontinue")) {
				uponRejectOption = 2;
			} else if (uponRejectionString.equalsIgnoreCase("approvalstage.onrejectstopimmediate")) {
				uponRejectOption = 1;
			}
		}

		String requireReviewString = (String) getParameter(task, WFEngineApprovalStage.sRequireReview);
		int requireReviewOption = 0;
		if (requireReviewString != null) {
			if (requireReviewString.equalsIgnoreCase("RequireReviewNo")) {
				requireReviewOption = 0;
			} else if (requireReviewString.equalsIgnoreCase("RequireReviewAny")) {
				requireReviewOption = 1;
			} else if (requireReviewString.equalsIgnoreCase("RequireReviewCurrent")) {
				requireReviewOption = 2;
			}
		}

		String uponNewVersionOption = (String) getParameter(task, WFEngineApprovalStage.sNewVersionOption);
		int uponNewVersion = 2;
		if (uponNewVersionOption != null) {
			if (uponNewVersionOption.equalsIgnoreCase(WFEngineApprovalStage.sNewVersionContinue)) {
				uponNewVersion = 1;
			} else if (uponNewVersionOption.equalsIgnoreCase(WFEngineApprovalStage.sNewVersionRestart)) {
				uponNewVersion = 2;
			} else if (uponNewVersionOption.equalsIgnoreCase(WFEngineApprovalStage.sNewVersionOutputPin)) {
				uponNewVersion = 3;
			}
		}

		final String approvalMaster = (String) getParameter(task, WFEngineApprovalStage.sApprovalMaster);

		// Stays 1 when the parameter is missing, its type is "none" or unrecognised; "default"
		// gives 0 and "custom" gives 2 with per-event details.
		int notificationTypeInt = 1;
		Properties notificationProperties = new Properties();
		Object notifications = getParameter(task, WFEngineApprovalStage.sNotifications);
		if (notifications != null && notifications instanceof Map) {
			Map<String, String> parameters = (Map<String, String>) notifications;
			final String notificationType = parameters.get("notifications.type");

			if ("none".equalsIgnoreCase(notificationType)) {
				// Do not send notifications
				notificationTypeInt = 1;
			} else if ("default".equalsIgnoreCase(notificationType)) {
				// Use the default notifications
				notificationTypeInt = 0;
			} else if ("custom".equalsIgnoreCase(notificationType)) {
				notificationTypeInt = 2;

				final String notificationData = parameters.get("notifications.data");
				try {
					// Each JSON key is converted with getEventID and kept only if the result has
					// ID format. Each kept value must hold the three booleans; getBoolean throws
					// JSONException when one is missing, which the catch turns into a node error.
					// setNotifyAt receives them in manager, members, involved-people order.
					JSONObject notificationDataJSON = new JSONObject(notificationData);

					// { "stageCritEvent" : { "manager": true,
					// "involvedPeople":
					// false, "projectMembers": true }}

					Iterator<?> keys = notificationDataJSON.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						String eventID = ComplexApprovalRuleXml.getEventID(key);
						if (IdGenerator.isIDFormat(eventID)) {
							Object keyValue = notificationDataJSON.get(key);
							if (keyValue instanceof JSONObject) {
								JSONObject eventData = (JSONObject) keyValue;
								boolean notifyProjectManager = eventData.getBoolean("manager");
								boolean notifyProjectInvPeople = eventData.getBoolean("involvedPeople");
								boolean notifyProjectMember = eventData.getBoolean("projectMembers");

								WcEventBase notificationEvent = new WcEventBase();
								notificationEvent.setNotifyAt(notifyProjectManager, notifyProjectMember, notifyProjectInvPeople);

								notificationProperties.put(eventID, notificationEvent);
							}
						}
					}

				} catch (JSONException e) {
					sLogger.log(Level.WARNING, "Cannot parse the JSON " + notificationData, e);
					throw new WFEngineNodeExecutionException("wferror.cannotparsejsondata");
				}
			}
		}

		// Database helpers are created once and reused for every file in the loop.
		final DocumentDB docDB = new DocumentDB();
		final ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		final DocVersionDB docVersionDB = new DocVersionDB();
		final DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();

		// Triggers are collected across all files and registered only after the loop, so the
		// waiting status is set once.
		final List<String> triggers = new ArrayList<String>();

		for (int i = 0; i < files.size(); i++) {
			final String file = files.get(i);

			final DocVersion tmpdocversion = new DocVersion();
			// The token file is a doc version ID; it is used only to find the document, and the
			// cycle then runs on that document's latest version even when the token named an older
			// one.
			docVersionDB.load(getWebCenterContext(), file, tmpdocversion);

			final DocVersion docVersion = new DocVersion();
			docDB.loadLatestVersion(getWebCenterContext(), tmpdocversion.getDocumentID(), docVersion);

			Vector<String> realDocVerIDs = new Vector<String>();

			// Read inside the loop, so a blank stage name fails on the first file, before any
			// cycle starts.
			String stageName = (String) getParameter(task, WFEngineApprovalStage.sStageName);
			if (!StringUtils.checkForValue(stageName)) {
				throw new WFEngineNodeExecutionException("wferror.stageNameNotInitialized");
			}

			ComplexApprovalStage nextStage = new ComplexApprovalStage();
			// A fresh stage object is built for each file from the shared settings; the same
			// approver vector is passed each time.
			nextStage.initialize(null, stageName, -1, null, 0L, condApprovalAllowed, uponRejectOption,
					requireReviewOption, inheritPreviousApprovals, complexApprovers, null, null, 0L);
			// Per-document copy of the new-version option, which the inheritance branches below
			// may force to restart; it is written back after the cycle starts.
			int uponNewVersionThisDoc = uponNewVersion;

			boolean continueOngoingApproval = false;

			// An existing rule on this doc version is reused unchanged; the branches below only
			// run when there is none.
			ComplexApprovalRule cDocumentApprule = complexApprovalRuleDB
					.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(), null, null, null,
							docVersion.getObjectID());

			if (cDocumentApprule == null) {
				// A cycle value of 3 leads to carrying over the rule of the version that last
				// started a cycle; any other value gets a fresh rule for the current project.
				if (docVersion.getApprovalCycle() == 3) {
					// New version already started a cycle, either
					// keep
					// going or restart using the new settings

					DocVersionApprovalInfo docVersionAppInfo = docVersionApprovalInfoDB.loadLastStartedDocVersionApprovalInfo(getWebCenterContext(), docVersion.getDocumentID(), null);

					// Continue and restart both inherit the previous rule and mark the approval as
					// ongoing. If the last started stage has another name, this document is forced
					// to restart; for example configured continue (1), last stage "Legal", this
					// node "Finance" gives 2 here and 1 restored later.
					if ((uponNewVersion == 1
							|| (uponNewVersion == 2))) {
						continueOngoingApproval = true;

						if (!docVersionAppInfo.getStageName().equalsIgnoreCase(stageName)) {
							uponNewVersionThisDoc = 2;
						}

						cDocumentApprule = inheritApprovalRule(docVersion.getObjectID(), stageName,
								docVersionAppInfo);
					} else if (uponNewVersion == 3) {
						// With output pin, handleNewVersion may add this stage to the previous
						// version's rule and emit a new-version token; when it returns true this
						// file is skipped entirely, with no cycle start and no trigger.
						boolean handleNewVersion = handleNewVersion(task, docVersionAppInfo, docVersion, nextStage);

						if (handleNewVersion) {
							continue;
						}
				
						// Otherwise the rule is inherited as for continue, but
						// continueOngoingApproval stays false, so the started stage rows are not
						// re-linked to this task below.
						cDocumentApprule = inheritApprovalRule(docVersion.getObjectID(), stageName,
								docVersionAppInfo);

						// Continue when the stage name is unchanged, restart otherwise
						if (!docVersionAppInfo.getStageName().equalsIgnoreCase(stageName)) {
							uponNewVersionThisDoc = 2;
						} else {
							uponNewVersionThisDoc = 1;
						}

					}
				} else {
					cDocumentApprule = new ComplexApprovalRule();
					cDocumentApprule.initialize(getCurrentProjectID(), null, null, docVersion.getObjectID());
				}
			}

			// Holds the single doc version this iteration starts a cycle for.
			realDocVerIDs.add(docVersion.getObjectID());

			// Must run before the cycle starts, because it sets the rule's due-date option and the
			// stage's due date or due-date attribute.
			calculateStageDueDate(task, cDocumentApprule, nextStage);

			cDocumentApprule.setUponNewVersion(uponNewVersionThisDoc);

			// Blank or "uploader" gives option 0 and "pm" gives 1. Role and group IDs give 3 with
			// the role flag set accordingly, and a user ID gives 2. Any other value leaves the
			// rule's current option as it is. Prefixed IDs must pass the ID format check after the
			// prefix is removed.
			if (StringUtils.checkForValue(approvalMaster)
					&& !"uploader".equalsIgnoreCase(approvalMaster)) {
				if ("pm".equalsIgnoreCase(approvalMaster)) {
					cDocumentApprule.setApprovalMasterOption(1);
				} else if (approvalMaster.startsWith("role.")) {
					String id = approvalMaster.substring("role.".length());
					if (!IdGenerator.isIDFormat(id)) {
						throw new InvalidParameterException("Invalid Approval Master Role ID " + id + " specified.");
					}

					cDocumentApprule.setApprovalMasterOption(3);
					cDocumentApprule.setApprovalMasterIsRole(true);
					cDocumentApprule.setApprovalMasterGroupID(id);
				} else if (approvalMaster.startsWith("grp.")) {
					String id = approvalMaster.substring("grp.".length());
					if (!IdGenerator.isIDFormat(id)) {
						throw new InvalidParameterException(
								"Invalid Approval Master Group ID " + id + " specified.");
					}

					cDocumentApprule.setApprovalMasterOption(3);
					cDocumentApprule.setApprovalMasterIsRole(false);
					cDocumentApprule.setApprovalMasterGroupID(id);
				} else if (approvalMaster.startsWith("usr.")) {
					String id = approvalMaster.substring("grp.".length());
					if (!IdGenerator.isIDFormat(id)) {
						throw new InvalidParameterException("Invalid Approval Master User ID " + id + " specified.");
					}

					cDocumentApprule.setApprovalMasterOption(2);
					cDocumentApprule.setApprovalMasterIsRole(false);
					cDocumentApprule.setApprovalMasterUserID(id);
				}

			} else {
				// default to uploader
				cDocumentApprule.setApprovalMasterOption(0);
			}

			// Always overwritten on the rule; the per-event details are attached only for custom
			// notifications.
			cDocumentApprule.setNotificationOption(notificationTypeInt);
			if (notificationTypeInt == 2) {
				cDocumentApprule.setNotificationDetails(notificationProperties);
			}

			// Both branches start the cycle the same way, with the system operator and a check
			// that allows every document; the ongoing branch also writes this task ID into the
			// started stage rows.
			if (continueOngoingApproval) {
				getComplexApprovalTMBean().startApprovalCycle(new Operator("SYSTEM_000000001"), getWebURL(),
						realDocVerIDs, iData.getTaskID(), cDocumentApprule, nextStage, true,
						new ComplexApprovalCheckDocumentInterface() {
							@Override
							public boolean canStartApprovalCycle(final Operator approvalStarter,
									final String docVersionID) {
								return true;
							}
						});

				docVersionApprovalInfoDB.updateWorkflowIDInStartedStage(getWebCenterContext(), realDocVerIDs,
						iData.getTaskID());
			} else {
				// Start a new cycle with the newly setup cycle
				getComplexApprovalTMBean().startApprovalCycle(new Operator("SYSTEM_000000001"), getWebURL(),
						realDocVerIDs, iData.getTaskID(), cDocumentApprule, nextStage, true,
						new ComplexApprovalCheckDocumentInterface() {
							@Override
							public boolean canStartApprovalCycle(final Operator approvalStarter,
									final String docVersionID) {
								return true;
							}
						});
			}

			// When the option was forced above, the rule saved by the cycle start is reloaded and
			// the configured option written back, so later new versions follow the node setting
			// rather than the one-off restart.
			if (uponNewVersionThisDoc != uponNewVersion) {

				cDocumentApprule = complexApprovalRuleDB
						.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(), null, null, null,
								docVersion.getObjectID());

				// Restore the configured new version option
				cDocumentApprule.setUponNewVersion(uponNewVersion);
				complexApprovalRuleDB.saveComplexAppRule(getWebCenterContext(), cDocumentApprule, false, true);
			}

			// The stage that is now ongoing decides what happens next; a missing row fails the
			// node and leaves later files unprocessed.
			DocVersionApprovalInfo dvai = docVersionApprovalInfoDB.loadByDocVersionOngoingStage(getWebCenterContext(),
					docVersion.getObjectID());
			if (dvai == null) {
				throw new WFEngineNodeExecutionException("wferror.approvalInfoNotFound");
			}

			// State 1 means still running, so a trigger is queued; state 2 means it finished at
			// once and is routed to its output immediately. Any other state queues nothing.
			if (dvai.getApprovalCycleState() == 1) {
				String trigger = "stage." + dvai.getObjectID();
				triggers.add(trigger);
			} else if (dvai.getApprovalCycleState() == 2) {
				// It's already finished....
				handleTrigger(task, "stage." + dvai.getObjectID(), dvai);
			}
		}

		// With pending triggers the token stays and waits; otherwise it is consumed right away,
		// after any immediate outputs were already added.
		if (!triggers.isEmpty()) {
			iData.setStatus("waitingforapproval");

			for (String trigger : triggers) {
				addTrigger(trigger, task);
			}
		} else {
			task.getWFToken().setConsumed();
		}
	}

	/**
	 * Returns true only when it has emitted a new-version token. It returns false without changes
	 * when the last started stage belongs to this same version, when its pin status is not 0, or
	 * when the previous version has no rule.
	 */
	private boolean handleNewVersion(final WF_TTaskExecution task, DocVersionApprovalInfo lastStartedStage, DocVersion currentDocVersion, ComplexApprovalStage stage) throws SQLException, Exception {
	
		if (lastStartedStage.getDocVersionID().equals(currentDocVersion.getObjectID())) {
			// It's the same doc.version as the one that started the approval
			return false;
		}
		
		if (lastStartedStage.getNewVersionPinStatus() != 0) {
			// The new version pin was already handled
			return false;
		}

		final DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
		DocVersion previousDocVersion = DocVersionMgrDB.getDocVersionByID(getWebCenterContext(), lastStartedStage.getDocVersionID());
		final ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		ComplexApprovalRule cDocumentApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(), null, null, lastStartedStage.getDocID(), lastStartedStage.getDocVersionID());
		if (cDocumentApprule == null) {
			// No rule on the previous version
			return false;
		}
		
		// The counter is the next position; for example a rule with 2 stages gives this stage
		// counter 3.
		stage.setCounter(cDocumentApprule.stages().size() + 1);
		cDocumentApprule.addStage(stage);
		complexApprovalRuleDB.saveComplexAppRule(getWebCenterContext(), cDocumentApprule, false, true);
		// Records the added stage against the previous version with pin status 1, cycle state 3
		// and this task ID.
		final DocVersionApprovalInfo newStartedStage = new DocVersionApprovalInfo();
		newStartedStage.initializeDocVersionApprovalInfo(getCurrentProject().getObjectID(), previousDocVersion, stage);
		newStartedStage.setNewVersionPinStatus((short) 1);
		newStartedStage.setWorkflowTaskID(iData.getTaskID());
		newStartedStage.setApprovalCycleState((short) 3);
		newStartedStage.setApprovalState("00001_0000000002");
		docVersionApprovalInfoDB.save(getWebCenterContext(), newStartedStage);
		
		DocumentDB docdb = new DocumentDB();
		Document doc = new Document();
		docdb.load(getWebCenterContext(), currentDocVersion.getDocumentID(), doc);
		// A document without a name is sent with an empty name so the token always carries a
		// string.
		String docName = doc.getName() != null ? doc.getName() : ""; 
		WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
		tokenData.addFile(currentDocVersion.getObjectID(), docName);
		
		task.addOutData(WFEngineConstants.sOutputNewVersion, tokenData);
	
		return true;
	}

	/**
	 * Builds the rule for a new version from the one that last started a cycle, then points it at
	 * the new doc version ID. An unfinished stage (state other than 2) is removed by name, failing
	 * if the rule has no such stage. removeStagesStartingFromStage then runs with this node's
	 * stage name unless the removed stage has that same name. Example: stages A and B, B
	 * unfinished, node stage B: B is dropped and the second removal is skipped, leaving A.
	 */
	private ComplexApprovalRule inheritApprovalRule(final String docVersionID, final String stageName, final DocVersionApprovalInfo docVersionAppInfo) throws Exception {
		// Copy the existing rule
		final ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		ComplexApprovalRule cDocumentApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(), null, null, docVersionAppInfo.getDocID(), docVersionAppInfo.getDocVersionID());
		
		ComplexApprovalStage unfinishedStage = null;
		if (docVersionAppInfo.getApprovalCycleState() != 2) {
			// Drop the stage that did not finish
			unfinishedStage = cDocumentApprule.getStageByName(docVersionAppInfo.getStageName());
			if (unfinishedStage == null) {
				throw new WFEngineNodeExecutionException("wferror.stageNameNotInitialized");
			}
			cDocumentApprule.removeStage(unfinishedStage);
		}
		
		if ((unfinishedStage == null
				|| !unfinishedStage.name().equalsIgnoreCase(stageName))) {
			// Remove all stages starting from this stage
			cDocumentApprule.removeStagesStartingFromStage(stageName);
		}
		
		cDocumentApprule.setDocVersionID(docVersionID);

		return cDocumentApprule;
	}

	// Handles the triggers still active on the task for the current files
	@Override
	public void handleBootTrigger(final WF_TTaskExecution task) throws Exception {

		final DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
		final Vector<String> docVersionIDs = iData.getFiles();
		final String[] triggers = task.getActTriggers();
		Set<String> dvaiIDs = new HashSet<String>();
		for (String trigger : triggers) {
			String dvaiID = trigger.substring("stage.".length());
			dvaiIDs.add(dvaiID);
		}
		for (String docVersionID : docVersionIDs) {
			Vector<DocVersionApprovalInfo> dvais = dvaiDB.loadApprovalStages(getWebCenterContext(), docVersionID,
					false);
			for (DocVersionApprovalInfo dvai : dvais) {
				if (dvaiIDs.contains(dvai.getObjectID())) {
					handleTrigger(task, "stage." + dvai.getObjectID(), dvai);
				}
			}
		}

	}

	/**
	 * Accepts two payloads: a DocVersionApprovalInfo for a deleted or finished stage, or a String
	 * holding a new doc version ID.
	 */
	@Override
	public void handleTrigger(final WF_TTaskExecution task, final String trigger, final Object triggerData)
			throws Exception {
		sLogger.log(Level.SEVERE, "*******  handleTrigger ");
		Vector<String> files = iData.getFiles();
		if(files != null){
			for(int i=0; i<files.size();i++)
				sLogger.log(Level.SEVERE, i + "  handleTrigger " +files.get(i));
		}
		
		// A deleted stage goes to the error output with error 99, named from the token's own file
		// entry.
		if (triggerData instanceof DocVersionApprovalInfo) {
			DocVersionApprovalInfo info = (DocVersionApprovalInfo) triggerData;
			String outputChannel = null;
			String error = null;
			String docVersionId = null;
			String docName = null;
			
			if (info.isDeleted()) {
				outputChannel = WFEngineConstants.sOutputError;
				error = "wferror.docVersionDeleted";
				docVersionId = info.getDocVersionID();
				docName = iData.getFileName(info.getDocVersionID());
			} else if (info.getApprovalCycleState() == 2) {
				String appStatus = info.getApprovalState();
				if (appStatus.equalsIgnoreCase("00001_0000000005")
						|| appStatus.equalsIgnoreCase("00001_0000000003")) {
					outputChannel = WFEngineConstants.sOutputApproved;
				} else if (appStatus.equalsIgnoreCase("00001_0000000007")
						|| appStatus.equalsIgnoreCase("00001_0000000006")) {
					outputChannel = WFEngineConstants.sOutputCondApproved;
				} else if (appStatus.equalsIgnoreCase("00001_0000000001")
						|| appStatus.equalsIgnoreCase("00001_0000000004")) {
					outputChannel = WFEngineConstants.sOutputRejected;
				} else {
					outputChannel = WFEngineConstants.sOutputError;
				}
				
				// The output token names the document's latest version, which may differ from the
				// version the stage ran on.
				DocumentDB docdb = new DocumentDB();
				DocVersion docversion = new DocVersion();
				Document doc = new Document();
				docdb.load(getWebCenterContext(), info.getDocID(), doc);
				docdb.loadLatestVersion(getWebCenterContext(), info.getDocID(), docversion);
				docVersionId = docversion.getObjectID();
				docName = doc.getName();
			}
			// A stage that is neither deleted nor finished produces nothing and its trigger stays
			// registered.
			if (outputChannel != null) {
				removeTrigger(trigger, task);
				// Marked processed by the stage's doc version ID; the status is cleared once every
				// file is processed and otherwise stays waiting.
				iData.setFileProcessed(info.getDocVersionID(), true);
				if (iData.allFilesProcessed()) {
					iData.setStatus("");
				} else {
					iData.setStatus("waitingforapproval");
				}
				
				if (docName == null) {
					docName = "";
				}
				
				WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
				tokenData.addFile(docVersionId, docName);

				if (error != null) {
					tokenData.addError(99, error);
				}
				task.addOutData(outputChannel, tokenData);
			}
		} else if (triggerData instanceof String) {
			// A payload that is not in ID format is ignored and its trigger stays; otherwise the
			// trigger is removed and the old file marked processed.
			final String newDocVersionID = (String) triggerData;
			if (IdGenerator.isIDFormat(newDocVersionID)) {
				removeTrigger(trigger, task);

				final String oldDocVersionApprInfoId = trigger.substring("stage.".length());
				
				final DocVersionApprovalInfo dvaiOld = new DocVersionApprovalInfo();
				final DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
				docVersionApprovalInfoDB.load(getWebCenterContext(), oldDocVersionApprInfoId, dvaiOld);
				iData.setFileProcessed(dvaiOld.getDocVersionID(), true);
				
				String newVersionSetting = (String) getParameter(task, WFEngineApprovalStage.sNewVersionOption);

				// Unless output pin is selected, waiting moves to the new version's stage; if no
				// approval status loads for it, no trigger replaces the removed one.
				if (!WFEngineApprovalStage.sNewVersionOutputPin.equals(newVersionSetting)) {
					// Continue pushing the tokens by now starting from the new stage

					final DocVersionApprovalInfo dvaiNew = new DocVersionApprovalInfo();
					docVersionApprovalInfoDB.loadApprovalStatusByDocVersion(getWebCenterContext(), dvaiNew, newDocVersionID);

					if (dvaiNew.isLoaded()) {
						final String newTrigger = "stage." + dvaiNew.getObjectID();
						addTrigger(newTrigger, task);
					}
				} else {
					// Create a new output token for the new version
					DocVersionDB docVersionDB = new DocVersionDB();
					DocVersion docVersion = new DocVersion();
					docVersionDB.load(getWebCenterContext(), newDocVersionID, docVersion);

					DocumentDB docdb = new DocumentDB();
					Document doc = new Document();
					docdb.load(getWebCenterContext(), docVersion.getDocumentID(), doc);
					
					String docName = doc.getName() != null ? doc.getName() : ""; 
					WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
					tokenData.addFile(newDocVersionID, docName);
					
					task.addOutData(WFEngineConstants.sOutputNewVersion, tokenData);
					if (iData.allFilesProcessed()) {
						iData.setStatus("");
					} else {
						iData.setStatus("waitingforapproval");
					}

				}
			}
		}
	}

	@Override
	protected void checkForDeletedFiles(WF_TTaskExecution wftte, WFEngineTokenData data) throws SQLException {
		// Only checked explicitly from Execute
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
			WF_TIteratorLogger logger) {
		// "id" is resolved with no prefix and "attribute" with the "att." prefix. The approval
		// master is resolved unless it is the "uploader" or "pm" keyword, which Execute reads as
		// typed. Every other name goes to the parent.
		if (name.equals("id")) {
			resolveAndSetParameterValueOnly(nodeParameters, name, value, null, logger);
		} else if (name.equals("attribute")) {
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "att.", logger);
		} else if (name.equals(sApprovalMaster)) {
			if (!value.equalsIgnoreCase("uploader") && !value.equalsIgnoreCase("pm")) {
				resolveAndSetParameterValueOnly(nodeParameters, name, value, null, logger);
			}
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}

	/**
	 * None sets option 0 and returns. Linked sets option 2 and copies the attribute ID and
	 * optional numeric offset from the map parameter; a blank attribute or a non-numeric offset
	 * fails the node. Fixed and flexible compute a lead in days and hours, apply the minimum,
	 * negate it for backwards planning and store a computed stage due date.
	 */
	private void calculateStageDueDate(WF_TTaskExecution task, ComplexApprovalRule rule, ComplexApprovalStage stage)
	throws Exception
{
	String dueDateOption = (String) getParameter(task, WFEngineApprovalStage.sDueDateOption);
	if (!StringUtils.checkForValue(dueDateOption)) {
		dueDateOption = sDueDateOptionNone;
	}
	
	if(dueDateOption.equals(sDueDateOptionNone)) {
		rule.setDueDateOption(0);
		return;
	} else if(dueDateOption.equals(sDueDateOptionLinked)) {
		rule.setDueDateOption(2);
		
		Object obj = getParameter(task, WFEngineApprovalStage.sDueDateProjectDate);
		if (obj != null && obj instanceof Map) {
			Map<String, String> parameters = (Map<String, String>) obj;
			
			String attributeID = parameters.get("attribute");
			String offset = parameters.get("offset");
			if(!StringUtils.checkForValue(attributeID)) {
				throw new WFEngineNodeExecutionException("wferror.invalidAttribute");
			}
			
			stage.setDueDateAttributeID(attributeID);
			if(StringUtils.checkForValue(offset)) {
				try {
					long offsetValue =  Long.parseLong(offset);
					stage.setDueDateOffset(offsetValue);
				} catch (NumberFormatException ex) {
					throw new WFEngineNodeExecutionException("wferror.invalidOffset");
				}
			}
		}
		
		return;
	}
	
	int leadDays = 0;
	int leadTime = 0;
	int minDays = 0;
	int minTime = 0;
	boolean forwardPlanning = true;
	Timestamp refTimestamp = TimestampUtility.getTodayTimestamp();
	if(dueDateOption.equals(sDueDateOptionFixed)) {
		try {
			// The reference is stored as epoch milliseconds; the zero time value, a missing value
			// or unparsable text all fall back to today.
			long timestamp =  Long.parseLong((String) getParameter(task, sDueDateLeadReference));
			if (timestamp == BaseAttrValue.zeroTime.getTime()) {
				refTimestamp = TimestampUtility.getTodayTimestamp();
			} else {
				refTimestamp = new Timestamp(timestamp);
			}
		} catch (Exception ex) {
			refTimestamp = TimestampUtility.getTodayTimestamp();
		}
		try {
			// Integer.parseInt throws NumberFormatException for null too, so a missing value also
			// becomes 0.
			leadDays =  Integer.parseInt((String) getParameter(task, sDueDateLeadDays));
		} catch (NumberFormatException ex) {
			leadDays = 0;
		}
		try {
			leadTime =  Integer.parseInt((String) getParameter(task, sDueDateLeadTime));
		} catch (NumberFormatException ex) {
			leadTime = 0;
		}
		// Only the two planning keys are accepted; any other value throws.
		String planning = (String) getParameter(task, sDueDateLeadPlanning);
		if (planning.equals(sDueDateLeadPlanningBackwards)) {
			forwardPlanning =false;
		} else if (planning.equals(sDueDateLeadPlanningForwards)) {
			forwardPlanning = true;
		} else {
			throw new InvalidParameterException("Invalid Planning Option " + planning);
		}
	} else if(dueDateOption.equals(sDueDateOptionFlexible)) {
		// The flexible reference defaults to the current task's due date, and refTimestamp stays
		// today.
		Timestamp flexRefTimestamp = getCurrentTask().getDueDate();
		
		try {
			long timestamp =  Long.parseLong((String) getParameter(task, sDueDateFlexibleLeadReference));
			if (timestamp == BaseAttrValue.zeroTime.getTime()) {
				flexRefTimestamp = getCurrentTask().getDueDate();
			} else {
				flexRefTimestamp = new Timestamp(timestamp);
			}
		} catch (Exception ex) {
			flexRefTimestamp = getCurrentTask().getDueDate();
		}
		
		// A trailing "%" is allowed, so "20%" and "20" both give 0.2; unparsable text gives 0.
		double percentage = 0;
		try {
			String percentageString = (String) getParameter(task, sDueDateFlexiblePercentage);
			if (percentageString.contains("%")) {
				percentageString = percentageString.replace("%", "");
			}
			percentage = Double.parseDouble(percentageString.trim())/100;
		} catch (Exception ex) {
			percentage = 0;
		}
		
		// Working hours between today and the reference are scaled and rounded up; for example 130
		// hours at 0.2 gives 26, split into 1 day and 2 hours.
		int hours = TimestampUtility.getWorkingDaysDateDiffInHours(refTimestamp, flexRefTimestamp, 0);
		int totalhours = (int) Math.ceil(hours*percentage);
		leadDays = (int) Math.floor(totalhours/24);
		leadTime = totalhours - (leadDays*24);
	} else {
		throw new InvalidParameterException("Invalid Due Date Option " + dueDateOption);
	}
	
	// Missing or non-numeric minimums count as 0.
	try {
		minTime =  Integer.parseInt((String) getParameter(task, sDueDateMinimumLeadTime));
	} catch (NumberFormatException ex) {
		minTime = 0;
	}
	try {
		minDays =  Integer.parseInt((String) getParameter(task, sDueDateMinimumLeadDays));
	} catch (NumberFormatException ex) {
		minDays = 0;
	}
	// Compared in total hours and replaced as a pair; for example 0 days 10 hours against a
	// minimum of 1 day 0 hours becomes 1 day 0 hours.
	if ((leadDays*24) + leadTime < (minDays*24) + minTime) {
		leadDays = minDays;
		leadTime = minTime;
	}
	
	// Negated after the minimum check, so the minimum applies to the size of the lead in either
	// direction.
	if(!forwardPlanning) {
		leadDays = -leadDays;
		leadTime = -leadTime;
	}

	// Nanoseconds are cleared from the computed date before it is stored on the stage.
	Timestamp ts = TimestampUtility.calculateNewDueDate(refTimestamp, 1, refTimestamp, leadDays, leadTime, 0L, refTimestamp, 0);
	ts.setNanos(0);

	// Computed dates use the same rule option value 2 as the linked option.
	rule.setDueDateOption(2);
	stage.setDueDate(ts);
}
}
