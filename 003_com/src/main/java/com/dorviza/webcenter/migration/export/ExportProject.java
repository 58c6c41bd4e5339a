/*
 * Pushes a project out to an external target after a workflow event, if the workflow has an active
 * push-through configuration. The one static method resolves the workflow (loading it by project
 * ID when none is passed) and loads the project. It then applies an event and status gate and
 * loads the configuration keyed by the workflow ID. The configuration's connection types decide
 * whether document versions are archived to a UNC path, the project is exported to JDF, or both,
 * with documents archived first.
 */
package com.dorviza.webcenter.migration.export;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.jdf.ExportToJDF;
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

import java.util.Collection;
import java.util.Vector;

public class ExportProject {
    public static final String WFENGINE_SYNC_EVENT = "WFENGINE_SYNC_EVENT";
    public static final String MANUALL_SYNC_EVENT = "MANUAL_SYNC_EVENT";

    public static void executeSynchronisation(AppContext ctx, String projectID, ProjectWorkflow projectWorkFlow, String lastDocVersionID, String eventID, String newVal, Collection<String> projectAttributeIDFilter) throws IllegalArgumentException, Exception {
        if (projectWorkFlow == null) {
            ProjectWorkflowDB projectWorkFlowDB = new ProjectWorkflowDB();
            projectWorkFlow = projectWorkFlowDB.loadByProjectID(ctx, projectID, true);
            if (projectWorkFlow == null) {
                return;
            }
        }
        ProjectDB projectDB = new ProjectDB();
        Project project = new Project();
        projectDB.load(ctx, projectID, project);
        // Only for this one event ID, and only when the workflow's synced-on-completed flag is
        // set, the project's custom status must have type 2. Any other type ends the call
        // silently, before the configuration is loaded.
        if (eventID.equalsIgnoreCase("00001_0000000001") && projectWorkFlow.isSyncedOnCompletedProjectOnly()) {
            String projectStatusID = project.getStatusID();
            ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
            CustomProjectStatus projStatus = new CustomProjectStatus();
            projectStatusesDB.load(ctx, projectStatusID, projStatus);
            if (projStatus.getProjectStatusType() != 2) {
                return;
            }
        }
        PushThroughconfigDB pushThroughconfigDB = new PushThroughconfigDB();
        PushThroughconfig pushThroughconfig = new PushThroughconfig();
        pushThroughconfigDB.load(ctx, projectWorkFlow.getWorkflowID(), pushThroughconfig);
        // Before any export runs, the loaded configuration must carry an object ID that
        // IdGenerator accepts, and it must be active.
        if ((pushThroughconfig == null) || (!IdGenerator.isIDFormat(pushThroughconfig.getObjectID()))) {
            return;
        }
        if (!pushThroughconfig.isActive()) {
            return;
        }
        if (pushThroughconfig.isDocumentConnectionType()) {
            // Stays 0 unless an archive call failed and the archive UNC then tests as not
            // accessible, in which case it becomes 1.
            short status = 0;
            Vector<ProjectDoc> docList = ExportUtils.getDocumentListToArchive(ctx, pushThroughconfig, projectWorkFlow, eventID, lastDocVersionID);

            boolean success = true;
            // When the list is null, nothing is archived and the configuration's stored status is
            // left unchanged.
            if (docList != null) {
                for (ProjectDoc projectDoc : docList) {
                    // A null result from archiveDocument counts as a failure, but the loop still
                    // tries every remaining document.
                    if (null == ExportDocument.archiveDocument(ctx, pushThroughconfig.getDocArchiveUNC(), projectDoc.getVersionID(), projectID)) {
                        success = false;
                    }
                }
                if (!success) {
                    boolean accessibilityStatus = FileUtils.checkDestinationUNCsAccessibility(pushThroughconfig.getDocArchiveUNC(), false);
                    if (!accessibilityStatus) {
                        status = 1;
                    }
                }
                pushThroughconfig.setStatus(status);
                pushThroughconfigDB.update(ctx, pushThroughconfig);
            }
        }
        if (pushThroughconfig.isProjectConnectionType()) {
            ExportToJDF.exportProjectToJDF(ctx, project, projectWorkFlow, lastDocVersionID, eventID, newVal, projectAttributeIDFilter);
        }
    }
}
