/*
 * Collects task data in maps keyed by task id, plus project data keyed by project id.
 * canEditTaskSpecifications combines the task view, the change-permission flag, the assignee flag
 * and the project-active flag to decide whether a task's specifications may be edited.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.task;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.AttributeCategoryInformation;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DPTaskBulkData extends DPBaseBulkData {
    
    /**
     * DO NOT USE this field, please use class DPBaseBulkData
     * utility methods to add/remove tasks from result.
     */
    public Vector<ProjectWcTaskView> tasks = null; 

    
    /**
     * Any id in id format that is passed to canEditTaskSpecifications must have an entry here,
     * because its view is read and used directly.
     */
    public Map<String, ProjectWcTaskView> tasksMap = new HashMap<>();
    Map<String, WcStatus> statusMap = new HashMap<>();
    public Map<String, Boolean> hasChangeTaskPermissionMap = new HashMap<>();
    Map<String, Boolean> isValidNewAssigneeMap = new HashMap<>();
    public Map<String, Boolean> isTaskAssigneeMap = new HashMap<>();
    /**
     * Keyed by project id, not task id. canEditTaskSpecifications looks it up with the task's
     * project id.
     */
    public Map<String, Boolean> isProjectStatusActiveMap = new HashMap<>();
    @SuppressWarnings("unused")
	Map<String, ElectronicSignatureSettings> isUserSignoffOnCompletionNeededMap = new HashMap<>();
    public Map<String, Project> projIdToProject = new HashMap<>();
    Map<String, Group> mainAssigneeMap = new HashMap<>();
    /**
     * These two start as null rather than as empty maps, so they must be assigned before any
     * lookup.
     */
    Map<String, Vector<AttributeValueView>> attributeValueViewList = null;
    Map<String, Vector<ProjectWcTaskDocVersionView>> projectTaskDocuments = null;
    AttributeCategoryInformation attributeCategoriesInformation = new AttributeCategoryInformation();

    

    public boolean canEditTaskSpecifications(String id) {
        boolean canEdit = false;
        // Ids that are not in the id format skip every check and are always editable.
        if (IdGenerator.isIDFormat(id)) {
            ProjectWcTaskView taskView = this.tasksMap.get(id);
            // A missing entry in any of the three flag maps counts as false, so absent data denies
            // permission rather than granting it.
            boolean hasChangeTaskPermission = this.hasChangeTaskPermissionMap.getOrDefault(id, Boolean.valueOf(false)).booleanValue();
            boolean isTaskAssignee = this.isTaskAssigneeMap.getOrDefault(id, Boolean.valueOf(false)).booleanValue();
            boolean isProjectStatusActive = this.isProjectStatusActiveMap.getOrDefault(taskView.getProjectID(), Boolean.valueOf(false)).booleanValue();

            // && binds tighter than ||, so a completed task is never editable. For an open task,
            // change permission alone gives true. Without it, an assignee on an inactive project
            // gives false, and an assignee on an active project gives true.
            return !taskView.isTaskComplete() && (
              hasChangeTaskPermission || isTaskAssignee && isProjectStatusActive);

        } else {
            canEdit = true;
        }
        return canEdit;
    }

}
