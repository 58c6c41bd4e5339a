/*
 * Saves the objects a rule script touched, reading the projects, tasks and document versions that
 * the JS API context reports as potentially changed and persisting only those flagged modified.
 * Projects are saved first, then tasks, then documents and their versions, each through the
 * manager bean held since construction together with the app context. A null operator is replaced
 * with a default chosen per kind of object.
 */
package com.dorviza.webcenter.ruleengine.rule.js;

import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

import javax.annotation.Nullable;

public class JavaScriptObjectsSaver {

	private final ProjectTMBean projectTMBean;
	private final ProjectWcTaskMgr projectWcTaskMgr;
	private final DocumentMgrTMBean documentMgrTMBean;
	private final AppContext webCenterContext;

	public JavaScriptObjectsSaver(
		ProjectTMBean projectTMBean,
		ProjectWcTaskMgr projectWcTaskMgr,
		DocumentMgrTMBean documentMgrTMBean,
		AppContext webCenterContext) {

		this.projectTMBean = projectTMBean;
		this.projectWcTaskMgr = projectWcTaskMgr;
		this.documentMgrTMBean = documentMgrTMBean;
		this.webCenterContext = webCenterContext;
	}

	public void detectAndChangeModifiedObjects(
		WebCenterJSAPIContext scriptContext,
		@Nullable Operator operator) throws Exception {

		Operator finalOperator = operator != null
			? operator
			: Operator.getSystemOperator();

		for (Project project : scriptContext.getPotentiallyChangedProjects()) {
			// Objects the context lists but that are not flagged modified are skipped.
			if (!project.isModified()) continue;
			projectTMBean.save(project, true);
		}

		// Tasks fall back to the admin operator, documents to the system operator
		for (ProjectWcTask projectWcTask : scriptContext.getPotentiallyChangedTasks()) {
			if (!projectWcTask.isModified()) continue;
			projectWcTaskMgr.doSaveProjectWcTaskWithIndexModifierUpdate(
				webCenterContext,
				projectWcTask,
				projectWcTask.getProjectID(),
				Optional.ofNullable(operator).orElse(Operator.getAdminOperator()));
		}

		for (DocVersionView view : scriptContext.getPotentiallyChangedDocumentVersions()) {
			Document document = view.getDoc();
			DocVersion docVersion = view.getDocVersion();

			if (document.isModified()) {
				// A document without characteristics is saved with saveLocal; otherwise every
				// characteristic is flagged modified first, so saveDocumentWithCharacteristics
				// receives all of them as changed, not only those the script edited.
				if (document.getDocCharList().isEmpty()) {
					documentMgrTMBean.saveLocal(webCenterContext, document, finalOperator);
				} else {
					document.getDocCharList().forEach(dc -> dc.setModified(true));
					documentMgrTMBean.saveDocumentWithCharacteristics(webCenterContext, document, finalOperator);
				}
			}

			// The version is checked separately from its document, so either can be saved without
			// the other.
			if (docVersion.isModified()) {
				documentMgrTMBean.saveLocal(webCenterContext, docVersion, false, finalOperator);
			}
		}
	}
}
