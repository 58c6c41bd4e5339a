/*
 * Pushes a project out to external targets according to its workflow's push-through configuration.
 * The sync resolves the workflow, loads the project, and for one event checks the project's status
 * first. It then loads the configuration keyed by workflow ID. A document connection archives the
 * selected documents and stores a connection status. A project connection exports the project to
 * JDF. The returned boolean is the JDF export's result; archiving outcomes are recorded only in
 * the configuration status.
 */
package com.dorviza.webcenter.migration.export;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.jdf.ExportToJDF;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.net.URL;
import java.util.Collection;
import java.util.Vector;

public class ExportProject {

	public static final String MANUALL_SYNC_EVENT = "MANUAL_SYNC_EVENT";
	public static final String WFENGINE_SYNC_EVENT = "WFENGINE_SYNC_EVENT";

	/** Synchronises without a return URL for the JDF export and without throwing on its errors. */
	public static boolean executeSynchronisation(AppContext ctx, String projectID,
			ProjectWorkflow projectWorkflow, String docVersionID, String eventID, String newValue,
			Collection<String> projectAttributeIDFilter) throws IllegalArgumentException, Exception {
		return executeSynchronisation(ctx, projectID, projectWorkflow, docVersionID, eventID, newValue,
				projectAttributeIDFilter, null, false);
	}

	/**
	 * Returns false early when no workflow exists, the status gate fails, or the configuration is
	 * invalid or inactive.
	 */
	public static boolean executeSynchronisation(AppContext ctx, String projectID,
			ProjectWorkflow projectWorkflow, String docVersionID, String eventID, String newValue,
			Collection<String> projectAttributeIDFilter, URL returnURL, boolean throwOnError)
			throws IllegalArgumentException, Exception {

		// A caller may pass the workflow to skip this lookup; a project with no workflow ends the
		// sync with false.
		if (projectWorkflow == null) {
			ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();
			projectWorkflow = projectWorkflowDB.loadByProjectID(ctx, projectID, true);
			if (projectWorkflow == null)
				return false;
		}

		ProjectDB projectDB = new ProjectDB();
		Project project = new Project();
		projectDB.load(ctx, projectID, project);

		// only sync on this event when the project's status is of type 2
		if (eventID.equalsIgnoreCase("00001_0000000001")
				&& projectWorkflow.isSyncedOnCompletedProjectOnly()) {
			String statusID = project.getStatusID();
			ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
			CustomProjectStatus projectStatuses = new CustomProjectStatus();
			projectStatusesDB.load(ctx, statusID, projectStatuses);
			if (projectStatuses.getProjectStatusType() != 2) {
				return false;
			}
		}

		PushThroughconfigDB pushThroughconfigDB = new PushThroughconfigDB();
		PushThroughconfig pushThroughconfig = new PushThroughconfig();
		// The configuration is looked up by the workflow's ID, so every project on the same
		// workflow shares it.
		pushThroughconfigDB.load(ctx, projectWorkflow.getWorkflowID(), pushThroughconfig);

		// A configuration whose object ID does not pass IdGenerator.isIDFormat ends the sync with
		// false.
		if (pushThroughconfig == null || !IdGenerator.isIDFormat(pushThroughconfig.getObjectID()))
			return false;

		else {
			if (!pushThroughconfig.isActive())
				return false;

			// The document and project connection checks are independent, so one configuration can
			// both archive documents and export to JDF.
			if (pushThroughconfig.isDocumentConnectionType()) {
				// A null list skips archiving and leaves the stored status unchanged.
				Vector<ProjectDoc> docList = ExportUtils.getDocumentListToArchive(ctx,
						pushThroughconfig, projectWorkflow, eventID, docVersionID);
				boolean success = true;
				if (docList != null) {
					String renameToGuaranteeUniqueness = new ProfileDefaultDB().loadKey(ctx,
							"WC_ARCHIVE_DOC_RENAME_TO_BE_UNIQUE");
					// Only the value "1", in any letter case, turns renaming on; a missing or
					// different value turns it off.
					boolean doRenameToGuaranteeUniqueness = renameToGuaranteeUniqueness != null
							&& renameToGuaranteeUniqueness
									.equalsIgnoreCase("1");
					// Every document is attempted even after one fails; a single failure sets
					// success to false.
					for (ProjectDoc projectDoc : docList) {
						if (!ExportDocument.archiveDocument(ctx,
								pushThroughconfig.getDocArchiveUNC(),
								projectDoc.getVersionID(), projectID,
								doRenameToGuaranteeUniqueness)) {
							success = false;
						}
					}
					// 0 = ok, 1 = archive destination not accessible
					short connectStatus = 0;
					// Accessibility is checked only after a failure, so status 1 means that some
					// archive failed and the destination was unreachable; failures with a
					// reachable destination still store 0.
					if (!success
							&& !FileUtils.checkDestinationUNCsAccessibility(
									pushThroughconfig.getDocArchiveUNC(), false))
						connectStatus = 1;
					// The status is written even on success, which resets an earlier 1 back to 0.
					pushThroughconfig.setStatus(connectStatus);
					pushThroughconfigDB.update(ctx, pushThroughconfig);
				}
			}
			if (pushThroughconfig.isProjectConnectionType()) {
				return ExportToJDF.exportProjectToJDF(ctx, project, projectWorkflow, docVersionID,
						eventID, newValue, projectAttributeIDFilter, returnURL, throwOnError);
			}
			// Without a project connection this returns false, even when documents were archived.
			return false;
		}
	}
}
