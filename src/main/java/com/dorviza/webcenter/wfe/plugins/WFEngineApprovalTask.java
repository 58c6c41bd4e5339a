/*
 * Starts an approval cycle on the latest version of every input document, then waits on one
 * trigger per file until each one is resolved. Execute checks each latest version's approval
 * status and, for the copy-doc type, may copy an approval rule from a named project document onto
 * it. It then starts one cycle for all versions, rewrites the token's file ids to those versions
 * and adds an "approval.<id>" trigger for each. handleTrigger sends a finished file to an output
 * channel, or follows a new version id; handleBootTrigger replays pending triggers. The token data
 * iData holds files, processed flags and status across these calls, and the token is consumed once
 * every file is processed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalCheckDocumentInterface;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

public class WFEngineApprovalTask extends WFEngineAbstractTaskExecuter {

	/**
	 * Key of the radio parameter whose value picks one of the two approval types below.
	 */
	private static String sApprovalType = "approvaltask.approvaltype";
	private static String sTypeDefault = "approvaltask.adefaulttype";
	/**
	 * The project, document and overrule sub-parameters are read only when this type is chosen.
	 */
	private static String sTypeCopyDoc = "approvaltask.copydoctype";

	private static String sDocument = "approvaltask.document";
	private static String sProject = "approvaltask.project";
	private static String sOverrule = "approvaltask.overrule";

	public String getType() {
		return "approvaltask";
	}

	public String getIcon() {
		return "/workflow/images/AutomaticTask-Start-Approval.png";
	}

	public String getHelpTopic() {
		return "common/wc/reference/re_wc_StartApprCycleNode";
	}

	public boolean isTransparent() {
		return false;
	}

	public boolean isUpdatingTokenData() {
		return true;
	}

	/**
	 * The default type has no sub-parameters; the copy-doc type offers project and document names
	 * (empty by default) and an overrule flag (false by default). The single returned element
	 * matches the single key from getParameterKeys and the "radio" type from getParameterTypes.
	 */
	public Object[] getParameterClasses() {
		Hashtable<String, WFEngineParameterWrapper[]> radiofields = new Hashtable<String, WFEngineParameterWrapper[]>();

		WFEngineParameterWrapper project = new WFEngineParameterWrapper(sProject, "String", "");
		WFEngineParameterWrapper document = new WFEngineParameterWrapper(sDocument, "String", "");
		WFEngineParameterWrapper overrule = new WFEngineParameterWrapper(sOverrule, "Boolean", false);

		radiofields.put(sTypeDefault, new WFEngineParameterWrapper[0]);
		radiofields.put(sTypeCopyDoc, new WFEngineParameterWrapper[] { project, document, overrule });

		return new Object[] { radiofields };

	}

	public String[] getParameterKeys() {
		return new String[] { sApprovalType };
	}

	public String[] getParameterTypes() {
		return new String[] { "radio" };
	}

	/**
	 * Pairs each output channel that handleTrigger can emit with a number.
	 */
	public Object[] getWorkflowOutputs() {
		return new Object[] { new Object[] { WFEngineConstants.sOutputApproved, 0 },
				new Object[] { WFEngineConstants.sOutputCondApproved, 1 },
				new Object[] { WFEngineConstants.sOutputRejected, 2 },
				new Object[] { WFEngineConstants.sOutputError, 2 } };

	}

	public void Execute(WF_TTaskExecution task) throws Exception {

		// Called on super by name because this class overrides checkForDeletedFiles with an empty
		// body.
		super.checkForDeletedFiles(task, iData);

		String type = (String) getParameter(task, sApprovalType);

		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();

		ProjectDocDB docDB = null;
		ProjectDB projectDB = null;

		// Any type other than copy-doc, including the default, leaves this true and skips rule
		// copying.
		boolean defaultapproval = true;

		Vector<String> approvaltriggers = new Vector<String>();

		if (type.equals(sTypeCopyDoc)) {
			defaultapproval = false;
		}

		Vector<String> files = iData.getFiles();
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		// Holds each file's latest version id at the same index as files; it is used to start the
		// cycle and to rewrite the token's entries.
		Vector<String> realDocVerIDs = new Vector<String>();

		for (int i = 0; i < files.size(); i++) {
			String file = files.get(i);
			DocVersionDB docverdb = new DocVersionDB();
			DocVersion tmpdocversion = new DocVersion();
			// The input id may be an older version; it is loaded only to find its document, whose
			// latest version is the one sent for approval.
			docverdb.load(getWebCenterContext(),file, tmpdocversion);// Must exist

			DocumentDB docdb = new DocumentDB();
			DocVersion docversion = new DocVersion();
			docdb.loadLatestVersion(getWebCenterContext(),tmpdocversion.getDocumentID(), docversion);

			realDocVerIDs.add(docversion.getObjectID());

			String approvalstatus = docversion.getApprovalStatus();
			// A version may enter a cycle only if its status is null, empty or this one value; any
			// other status throws at the else branch before startApprovalCycle runs for any file.
			if (approvalstatus == null || approvalstatus.equals("") || approvalstatus.equals("00001_0000000002")) {

				if (!defaultapproval) {
					// The flag is parsed from a string, so any value other than "true" (ignoring
					// case) counts as false.
					boolean overrule = Boolean.parseBoolean((String) getParameter(task, sOverrule));
					if (overrule) {
						/*
						 * 1>look for lastest approvalinfo. 2>if not found, look
						 * for approval rules for file and delete them.
						 */
						DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
						// With overrule on, the version's and document's rules are deleted only
						// when this lookup returns null; otherwise they are kept.
						DocVersionApprovalInfo dvai = docVersionApprovalInfoDB.loadByDocVersionNStage(getWebCenterContext(),
								docversion.getObjectID(), null, true);
						if (dvai == null) {
							// Delete ApprovalRules of the file
							ComplexApprovalRuleDB approvalDB = new ComplexApprovalRuleDB();
							// First delete is keyed on the version id, second on the document id;
							// the other key positions are null.
							approvalDB.deleteApprovalRule(getWebCenterContext(),null, null, null, docversion.getObjectID());

							// Delete ApprovalRules of the document
							approvalDB.deleteApprovalRule(getWebCenterContext(),null, null, docversion.getDocumentID(), null);
						}
					}

					ComplexApprovalRuleDB approvalDB = new ComplexApprovalRuleDB();
					// A rule is copied only when the version has none of its own, so an existing
					// rule takes precedence.
					ComplexApprovalRule existingApprovalRule = approvalDB.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(),
							null, null, null, docversion.getObjectID());
					if (existingApprovalRule == null) {
						// Created lazily and reused for later files in the loop.
						if (docDB == null)
							docDB = new ProjectDocDB();
						if (projectDB == null)
							projectDB = new ProjectDB();

						String project = getRawParameter(task, sProject);
						String doc = getRawParameter(task, sDocument);

						// Unresolved smart names are resolved against the current file's name and
						// id, so each file can point at a different source project or document.
						if (!T_TName.IsFullyResolved(project))
							project = resolveFileSmartName(project, iData.getFileNames().get(i),
									file);
						if (!T_TName.IsFullyResolved(doc))
							doc = resolveFileSmartName(doc, iData.getFileNames().get(i), file);

						Project p = new Project();
						// A missing project or project document aborts the whole task with an
						// error key.
						if (!projectDB.findByName(getWebCenterContext(),project, p)) {
							throw new WFEngineNodeExecutionException("wferror.projectnotfound");
						}

						ProjectDoc d = new ProjectDoc();
						if (!docDB.loadByProjectIdAndName(getWebCenterContext(),p.getObjectID(), doc, d))
							throw new WFEngineNodeExecutionException("wferror.docnotfound");

						// The source rule is looked up by the named project document's project,
						// document and version; if it has none, nothing is copied and the loop
						// moves on.
						ComplexApprovalRule approvalRule = approvalDB
								.loadByProjectFolderDocumentDocVersionID(getWebCenterContext(),p.getObjectID(), null, d.getDocumentID(),
										d.getVersionID());
						if (approvalRule != null) {

							ProjectMgrDB projectMgrDB = new ProjectMgrDB();
							Vector<Project> projectList = new Vector<Project>();

							boolean onlyProjects = true;
							projectMgrDB.loadProjectsUsingDocVersion(getWebCenterContext(),docversion.getObjectID(), projectList,
									onlyProjects);

							// The copied rule must be bound to exactly one project; a version used
							// by zero or several projects aborts the task.
							if (projectList.size() != 1)
								throw new WFEngineNodeExecutionException("wferror.documentcannotbeinmoreprojects");

							Project fileproject = projectList.get(0);

							// Re-keys the loaded rule to the target project, document and version
							// before it is saved.
							approvalRule.initialize(fileproject.getObjectID(), null, docversion.getDocumentID(),
									docversion.getObjectID());

							complexApprovalRuleDB.saveComplexAppRule(getWebCenterContext(),approvalRule);
						}

					}
				}

			} else {
				throw new WFEngineNodeExecutionException("approvaltask.oneofdochasapproval");
			}
			// Trigger names are "approval." plus the latest version id; the nine-character prefix
			// is stripped again in handleBootTrigger and handleTrigger.
			approvaltriggers.add("approval." + docversion.getObjectID());
		}

		// One call starts the cycle for all latest versions; the check callback returns true for
		// every version, so no per-document check blocks the start.
		getComplexApprovalTMBean().startApprovalCycle(new Operator("SYSTEM_000000001"), getWebURL(), realDocVerIDs, null, null,
				null, true, new ComplexApprovalCheckDocumentInterface() {

					@Override
					public boolean canStartApprovalCycle(Operator approvalStarter, String docVersionID)
							throws WebCenterRemoteException, SQLException, Exception {
						return true;
					}

				});

		iData.setStatus("waitingforapproval");
		// File entries are moved to the latest version ids, so they match the triggers.
		for (int i = 0; i < files.size(); i++) {
			// Only changed entries are rewritten, keeping the original file name. Example: input
			// "v1" whose latest version is "v3" becomes "v3", matching the trigger "approval.v3".
			if (!files.get(i).equals(realDocVerIDs.get(i)))
				iData.updateFile(files.get(i), realDocVerIDs.get(i), iData.getFileName(files.get(i)));
		}
		for (String trigger : approvaltriggers) {
			addTrigger(trigger, task);// add triggers to wait for
		}
	}

	/**
	 * Rebuilds state after a restart: each token file that still has an active trigger gets its
	 * ongoing approval info passed to handleTrigger, and files without a trigger are marked
	 * processed.
	 */
	public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
		DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
		Vector<String> docVersionIDs = iData.getFiles();
		String[] triggers = task.getActTriggers();
		Set<String> triggerDocVersionIDs = new HashSet<String>();
		for (String trigger : triggers) {
			// strip the "approval." prefix
			String docVersionID = trigger.substring(9);
			triggerDocVersionIDs.add(docVersionID);
		}
		for (String docVersionID : docVersionIDs) {
			if (triggerDocVersionIDs.contains(docVersionID)) {
				DocVersionApprovalInfo dvai = dvaiDB.loadByDocVersionOngoingStage(getWebCenterContext(),docVersionID);
				// With no ongoing info, a placeholder flagged as deleted is passed, which
				// handleTrigger routes to the error output.
				if (dvai == null) {
					dvai = new DocVersionApprovalInfo();
					dvai.setDocVersionID(docVersionID);
					dvai.setDeleted(true);
				}
				handleTrigger(task, "approval." + docVersionID, dvai);
			} else {
				iData.setFileProcessed(docVersionID, true);
			}
		}
		// Repeats handleTrigger's final step so the token is also consumed when every file was
		// marked processed here without any trigger call.
		if (iData.allFilesProcessed()) {
			iData.setStatus("");
			task.getWFToken().setConsumed();
		} else {
			iData.setStatus("waitingforapproval");
		}
	}

	/**
	 * Approval info as trigger data routes a file to an output; a String is a new version id whose
	 * trigger replaces the current one.
	 */
	public void handleTrigger(WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {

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
				// Status codes are compared ignoring case, two per channel; any unlisted code goes
				// to the error channel.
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

				// The output names the document's latest version and its name, which may differ
				// from the version in the info.
				DocumentDB docdb = new DocumentDB();
				DocVersion docversion = new DocVersion();
				Document doc = new Document();
				docdb.load(getWebCenterContext(),info.getDocID(), doc);
				docdb.loadLatestVersion(getWebCenterContext(),info.getDocID(), docversion);
				docVersionId = docversion.getObjectID();
				docName = doc.getName();
			}

			if (outputChannel != null) {
				// A second trigger for a file already processed is ignored, so each file yields at
				// most one output.
				if (iData.isFileProcessed(info.getDocVersionID())) {
					return;
				}
				iData.setFileProcessed(info.getDocVersionID(), true);

				removeTrigger(trigger, task);
				if (iData.allFilesProcessed()) {
					iData.setStatus("");
					task.getWFToken().setConsumed();
				} else {
					iData.setStatus("waitingforapproval");
				}

				if (docName == null) {
					// A deleted version missing from the token has no file name, so an empty name
					// is used.
					docName = "";
				}
				// Each finished file gets its own token data on its channel; error code 99 marks a
				// deleted version.
				WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
				tokenData.addFile(docVersionId, docName);
				if (error != null) {
					tokenData.addError(99, error);
				}
				task.addOutData(outputChannel, tokenData);
			}
		} else if (triggerData instanceof String) {
			// Swap trigger
			String newTrigger = "approval." + (String) triggerData;
			// The new trigger is added before the old one is removed.
			addTrigger(newTrigger, task);
			removeTrigger(trigger, task);
			sLogger.log(Level.FINE, "Swapped Approval trigger from " + trigger + " to " + newTrigger);

			// Strips the "approval." prefix; the token entry is then renamed after the old
			// version's document.
			String oldVersionID = trigger.substring(9);
			String newVersionID = (String) triggerData;
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion oldVersion = new DocVersion();
			docVersionDB.load(getWebCenterContext(),oldVersionID, oldVersion);
			DocumentDB docDB = new DocumentDB();
			Document doc = new Document();
			docDB.load(getWebCenterContext(),oldVersion.getDocumentID(), doc);
			iData.updateFile(oldVersionID, newVersionID, doc.getName());
		}
	}

	@Override
	protected void checkForDeletedFiles(WF_TTaskExecution wftte, WFEngineTokenData data) throws SQLException {
		// no checking - done in handleTrigger(s)
	}

}
