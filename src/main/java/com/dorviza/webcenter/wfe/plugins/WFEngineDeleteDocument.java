/*
 * Removes each input document from the projects that use it, acting as the workflow user, then
 * passes the input token unchanged to the ok output. For every input version, it loads the version
 * to get its document ID and lists the projects using that document. It optionally narrows that
 * list to the current project, then calls removeDocFromProject for each remaining project with the
 * force-referenced flag. Execute runs the same path synchronously and marks the task consumed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class WFEngineDeleteDocument extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait, IWIPNodeTrait {

	private static final Logger log = LogMgr.getLogger(WFEngineDeleteDocument.class);
	/**
	 * Both checkboxes default to off; executeAsync reads them back as text and parses them with
	 * Boolean.parseBoolean.
	 */
	private static final Parameter<Boolean> ONLY_DELETE_IN_CURRENT_PROJECT = Parameter.checkbox("deletedocument.onlycurrent", false);
	private static final Parameter<Boolean> FORCE_DELETE_REFERENCED = Parameter.checkbox("deletedocument.referenced", false);
	
	@Override
	public List<Parameter<?>> parameters(String menu) {
		return Parameter.toList(ONLY_DELETE_IN_CURRENT_PROJECT, FORCE_DELETE_REFERENCED);
	}

	@Override
	public String getType() {
		return "deletedocument";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Delete-Document.png";
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		WFExecutionOutput executionOutput = executeAsync(task, null);
		addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
	}

	@Override
	public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {

		DocVersionDB docVersionDB = new DocVersionDB();
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		boolean forceDeleteReferenced = Boolean.parseBoolean((String) getParameter(task, FORCE_DELETE_REFERENCED));
		boolean onlyDeleteInCurrent = Boolean.parseBoolean((String) getParameter(task, ONLY_DELETE_IN_CURRENT_PROJECT));
		String currentProjectID = getCurrentProjectID();

		// Every removal below is performed with the encrypted identity of the workflow user's
		// access control object.
		AccessControlObject aco = AccessControlMgr.getWorkflowUserAco();
		String userIdentity = aco.getEncryptedValue();

		for (String versionId : this.iData.getFiles()) {  

			DocVersion docVersion = new DocVersion();
			docVersionDB.load(getWebCenterContext(), versionId, docVersion);

			List<Project> projectList = new ArrayList<Project>();
			projectMgrDB.loadProjectsUsingDocument(getWebCenterContext(), docVersion.getDocumentID(), projectList, false);

			// With the restriction on, a document used in projects A and B, while the current
			// project is B, is removed only from B. A document used in no project is skipped
			// without error.
			if (onlyDeleteInCurrent && !projectList.isEmpty()) {
				projectList = projectList.stream().filter(p -> Objects.equals(p.getObjectID(), currentProjectID))
						.toList();
				if (projectList.isEmpty()) {
					// Thrown inside the loop, so removals already made for earlier inputs stay in
					// place.
					throw new WFEngineNodeExecutionException("wferror.documentNotInCurrentProject");
				}
			}
			for (Project p : projectList) {
				getDocumentMgrTMBean().removeDocFromProject(userIdentity, p.getObjectID(), docVersion.getDocumentID(),
						forceDeleteReferenced);
			}
		}
		// The ok output carries the input token data as received.
		WFEngineTokenData outdata = new WFEngineTokenData(iData, true);
		WFExecutionOutput output = new WFExecutionOutput();
		output.addOutputData("wfoutput.ok", outdata);
		return output;
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_delete_files";
	}

	@Override
	public boolean isTransparent() {
		return false;
	}
}
