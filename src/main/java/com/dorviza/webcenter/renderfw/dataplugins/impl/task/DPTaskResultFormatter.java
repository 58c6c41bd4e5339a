/*
 * Turns one task's preloaded bulk data into a row of result cells for a search or list view, and
 * decides which project each task extends into for permission checks. The caller supplies a
 * DPTaskBulkData holding maps keyed by task id (views, attribute values, permission flags,
 * statuses, documents), so nothing is looked up here. fillRowCells first writes the row-level uid,
 * link and metadata, then fixed info, thumbnail and action cells, then one cell per requested
 * search field. Editability is marked per cell with "is_editable" metadata from the permission
 * maps combined with task completion and project activity.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.task;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueCheckTaskStatusIcon;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.xml.ProjectWcTaskViewXml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Result formatter for task rows; the base class supplies the put* helpers used to write dates,
 * users, groups, attributes and script metadata.
 */
class DPTaskResultFormatter extends DPBaseResultFormatter<DPTaskBulkData> {
    private static final Logger log = LogMgr
            .getLogger(DPTaskResultFormatter.class);

    /**
     * Does no task-specific check: the result is exactly the caller's verdict on the extended
     * items, so view rights on a task follow from the project returned by getExtendedIds.
     */
    @Override
    public boolean hasViewPermission(String id, DPTaskBulkData bulkData,
                                     RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType,
                                     boolean hasPermissionExtendedItems) {
        return hasPermissionExtendedItems;
    }

    /**
     * Maps a task id to the single project whose permissions govern it. It returns null, not an
     * empty list, when the id is unknown, the bulk data or task map is absent, the view has no
     * project task, or the project id is empty.
     */
    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPTaskBulkData bulkData,
                                                                   RFDataObjectTypeEnum type) {
        // Not-yet-created tasks have no entry in the task map, so their project comes from the
        // "contextUid" part of the uid itself.
        if (ItemUidUtils.isNewTaskUid(id)) {
            return Collections.singletonList(new Pair<>(RFDataObjectTypeEnum.PROJECTS,
                    ItemUidUtils.extractUid(id, "contextUid")));
        }
        if (bulkData != null && bulkData.tasksMap != null) {
            ProjectWcTaskView taskView = bulkData.tasksMap.get(id);
            // All three conditions must hold; a view without a project task or without a project
            // id falls through to the null result.
            if (taskView != null && taskView.getProjTask() != null && StringUtils.checkForValue(taskView.getProjectID())) {
                String projectId = taskView.getProjectID();
                // With the flag off, a completed task points to a forced read-only form of its
                // project id, so the project is treated as read-only through this task; with the
                // flag on, the plain project id is used even for completed tasks.
                if (!FeatureFlag.DASHBOARD_STILL_PARTIALLY_EDITABLE_ON_COMPLETED.value()) {
                    if (taskView.isTaskComplete()) {
                        projectId = ItemUidUtils.makeForcedReadOnlyProjectId(projectId);
                    }
                }
                return Collections.singletonList(new Pair<>(RFDataObjectTypeEnum.PROJECTS, projectId));
            }
        }
        // Reached for ids that are neither new-task uids nor usable entries in the task map.
        return null;
    }

    /**
     * Returns false when the task view is missing or the fixed cells fail; true otherwise, even if
     * some field cells failed, because those failures are only logged. The uid, link and row
     * metadata are set before the task lookup, so a false result can still leave them on the row.
     */
    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPTaskBulkData bulkData,
                                RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
        // The uid is typed with the requested type, while the taskinfo cell below always uses the
        // TASKS type.
        row.setUid(type.toTypedId(id));
        if (indexInRow == 0) { // Only put it in the first column
            row.putUidLink("task", type.toTypedId(id));
        }
        // Points the client at the "taskinfo" cell added below as the row's main information.
        row.putMetaData("primaryinfo", "taskinfo");

        List<SearchField> fields = bulkData.fields;
        ProjectWcTaskView taskView = bulkData.tasksMap.get(id);
        if (taskView == null) {
            return false;
        }
        // A task without attribute values gets an empty map, so the containsKey and get calls in
        // the attribute branch need no null checks.
        Map<String, BaseAttrValue> attrs = bulkData.attrValueMap.get(id);
        if(attrs==null){
            attrs = new HashMap();
        }
        // Attribute values that reference documents are attached with this row's own type and id
        // as their parent, and with the task's project as primary project.
        String primaryProjectId = taskView.getProjectID();
        RFDataObjectTypeEnum docsReferenceParentType = type;
        String docsReferenceParentId = id;

        // Add baseinfo as separate column
        try {
            // The fixed cells share one try block: any runtime failure here drops the whole row by
            // returning false, unlike the per-field failures below.
            RFDataValue basicinfo = row.addCell("taskinfo").addValue();
            basicinfo.setValue("uid", RFDataObjectTypeEnum.TASKS.toTypedId(id));
            // Ids and dashboard ids are written only when they pass the id-format check, so a
            // value that fails the check leaves the key absent rather than set to an unusable
            // string.
            if (IdGenerator.isIDFormat(id))
                basicinfo.setValue("id", id);
            basicinfo.setValue("name",taskView.getName());
            if (IdGenerator.isIDFormat(taskView.getProjectID()))
                basicinfo.setValue("projid",taskView.getProjectID());
            if (taskView.getTaskType() != null &&
                    IdGenerator.isIDFormat(taskView.getTaskType().getDashboardID()))
                basicinfo.setValue("dshid", taskView.getTaskType().getDashboardID());
            if (taskView.getTaskType() != null &&
                    IdGenerator.isIDFormat(taskView.getTaskType().getCreationDashboardID()))
                basicinfo.setValue("creationdashboardid", taskView.getTaskType().getCreationDashboardID());

            // Add thumbnailinfo as separate columns
            RFDataValue thumbnailcolumn = row.addCell("thumbnail").addValue();
            thumbnailcolumn.setValue("icon", ProjectWcTaskViewXml.getTaskIcon(taskView));
            thumbnailcolumn.setValue("uid", type.toTypedId(id));
            if (IdGenerator.isIDFormat(id))
                thumbnailcolumn.setValue("id", id);
            if (IdGenerator.isIDFormat(taskView.getProjectID()))
                thumbnailcolumn.setValue("projid",taskView.getProjectID());
            if(taskView.getTaskType() != null &&
                    IdGenerator.isIDFormat(taskView.getTaskType().getDashboardID()))
                thumbnailcolumn.setValue("dshid", taskView.getTaskType().getDashboardID());

            // Add actionsinfo as separate columns
            RFDataValue actionsinfo = row.addCell("actionsdata").addValue();
            List<String> actiontags = new ArrayList<>();
            actiontags.add("type_task");
            // Tags are joined with ";"; with the single tag this yields just "type_task".
            actionsinfo.setValue("tags",org.apache.commons.lang3.StringUtils.join(actiontags,";"));

        } catch (RuntimeException ex) {
            log.log(Level.SEVERE, "Failed to generate data - basic task information", ex);
            return false;
        }


        // Each field adds its cell before any branch logic, so a field that later hits continue,
        // matches no branch or throws still leaves an empty or metadata-only cell in its column.
        for (SearchField field : fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();

            try {
                RFDataCell cell =row.addCell(columnid);

                // Branches are chosen by the section-specific field id, while the cell is keyed by
                // the general field id.
                if (localfieldid.equals("db_name")) {

                    // Editing the name needs change-task permission and an incomplete task;
                    // neither assignment nor project status is considered here.
                    if (bulkData.hasChangeTaskPermissionMap.getOrDefault(id, false) && !taskView.isTaskComplete())
                        cell.putMetaData("is_editable","1");

                    RFDataValue namecolumn = cell.addValue();
                    namecolumn.setValue("value",taskView.getName());
                    namecolumn.setValue("uid", type.toTypedId(id));
                    if (IdGenerator.isIDFormat(id))
                        namecolumn.setValue("id", id);
                    if (IdGenerator.isIDFormat(taskView.getProjectID()))
                        namecolumn.setValue("projid", taskView.getProjectID());
                    if(taskView.getTaskType() != null &&
                            IdGenerator.isIDFormat(taskView.getTaskType().getDashboardID()))
                        namecolumn.setValue("dshid", taskView.getTaskType().getDashboardID());

                } else if (localfieldid.equals("scripts")) {
                    // The "scripts" field writes restriction scripts onto the row using this
                    // task's entries from the attribute-category maps, then adds a script value to
                    // its own cell.
                    putAttributeValueRestrictionScripts(type, row,
                            bulkData.attributeCategoriesInformation.cascadingListConfigurationsMap.get(id),
                            bulkData.attributeCategoriesInformation.restrictedByAttributesInSameContextMap.get(id),
                            bulkData.attributeCategoriesInformation.restrictedAttributesToCorrectMap.get(id));
                    putRestrictedRemoveScriptsForAllDocumentReferenceAttributes(type, row,
                            bulkData.attributeCategoriesInformation.documentReferenceAttributesMap.getOrDefault(id,new ArrayList<>()),
                            bulkData.attributeCategoriesInformation.documentReferencesWithRefPropRestrictedByAttributesInParentContextMap);

                    // Declares a script of type updateduedate_onleadtimechange that watches the
                    // task lead-time edit field, so editing db_leadTime can trigger a due-date
                    // update on the client.
                    RFDataValue value = cell.addValue();
                    value.setValue("type","updateduedate_onleadtimechange");
                    RFDataValue watchEntry = value.addNewItemToList("watch");
                    watchEntry.setValue("watch_uidtype",RFDataObjectTypeEnum.TASKS.getIdentifyingChars());
                    watchEntry.setValue("watch_editfieldid","db_leadTime");
                    // Adds one "args" item with no fields set, leaving an empty argument list
                    // entry for the script.
                    value.addNewItemToList("args");

                } else if (localfieldid.equals("db_description")) {
                    if (bulkData.hasChangeTaskPermissionMap.getOrDefault(id, false) && !taskView.isTaskComplete())
                        cell.putMetaData("is_editable","1");

                    if (StringUtils.checkForValue(taskView.getDescription())) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", taskView.getDescription());
                    }
                } else if (localfieldid.equals("db_taskType")) {
                    RFDataValue columnentry = cell.addValue();
                    // Reads the task type without a null check; if it throws, the catch below logs
                    // the failure and the cell stays empty.
                    columnentry.setValue("value", taskView.getTaskType().getTaskTypeName());
                    columnentry.setValue("id", taskView.getTaskType().getObjectID());
                } else if (localfieldid.equals("db_taskType_desc")) {
                    if (StringUtils.checkForValue(taskView.getTaskType().getDescription())) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", taskView.getTaskType().getDescription());
                    }

                } else if (localfieldid.equals("db_taskStatus")) {
                    // Status details come from the shared status map; an unknown status id leaves
                    // the cell with no metadata and no value.
                    WcStatus taskStatus=bulkData.statusMap.get(taskView.getStatusID());
                    if (taskStatus == null) {
                        continue;
                    }
                    boolean hasChangeTaskPermission = bulkData.hasChangeTaskPermissionMap.getOrDefault(id,false);
                    boolean isTaskAssignee = bulkData.isTaskAssigneeMap.getOrDefault(id,false);
                    boolean isProjectStatusActive = bulkData.isProjectStatusActiveMap.getOrDefault(taskView.getProjectID(),false);
                    // isTaskCompleted is true only when the status type equals 3, taken from the
                    // status record, not from taskView.isTaskComplete.
                    boolean isTaskCompleted = taskStatus.getStatusType() == 3;
                    // Example traces: project inactive and task completed gives false whatever the
                    // permissions; project inactive, task open, change permission gives true;
                    // assignee without change permission needs an active project and an open task.
                    if ((isProjectStatusActive || !isTaskCompleted) && (hasChangeTaskPermission || (isTaskAssignee && isProjectStatusActive && !isTaskCompleted))) {
                        cell.putMetaData("is_editable","1");
                        // An editable status cell is filtered by the task's type id, so the
                        // offered statuses can be limited to that task type.
                        cell.putMetaData("filter_field_id","db_taskType_id");
                        cell.putMetaData("filter_query",taskView.getTaskTypeID());
                    }

                    cell.putMetaData("task_id", taskView.getObjectID());

                    // When editing is enabled, the sign-off map is expected to hold an entry for
                    // every task id; a missing entry throws and this column ends through the catch
                    // below.
                    if(bulkData.editingEnabled)
                        cell.putMetaData("electronic_signature",bulkData.isUserSignoffOnCompletionNeededMap.get(id).toJSON().toString());

                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("id", taskView.getStatusID());
                    columnentry.setValue("value",taskStatus.getStatusName());
                    columnentry.setValue("icon_name",taskStatus.getIconName());
                    // The icon availability is computed from the status name alone, separately
                    // from the icon name set above.
                    columnentry.setFunctionValue("icon_available", FunctionValueCheckTaskStatusIcon.check(taskStatus.getStatusName()));

                } else if (localfieldid.equals("db_startDate")) {
                    if(TimestampUtility.isValidDate(taskView.getStartedDate())) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(taskView.getStartedDate(), columnentry);
                    }
                } else if (localfieldid.equals("db_dueDate")) {
                    // Due date editing also needs the task type to allow it; the project's
                    // attribute category is passed only when the project is in the bulk map.
                    if (bulkData.hasChangeTaskPermissionMap.getOrDefault(id, false) && !taskView.isTaskComplete() && taskView.getTaskType().getDueDateEditable()) {
                        cell.putMetaData("is_editable","1");
                        Project project = bulkData.projIdToProject.get(taskView.getProjectID());
                        if (project != null){
                            cell.putMetaData("project_att_category_id",project.getCategoryID());
                        }
                    }

                    RFDataValue columnentry = cell.addValue();

                    // The link to a driving attribute and its offset are written even when the due
                    // date itself is not a valid date.
                    columnentry.setValue("linkedtoattr_id", taskView.getDueDateAttributeID());
                    columnentry.setValue("linkedtoattr_offset",  ""+taskView.getDueDateOffset());
                    if(TimestampUtility.isValidDate(taskView.getDueDate())) {
                        putDateInColumnEntry(taskView.getDueDate(), columnentry);
                        // The "completed" flag is "1" only when the status id equals this fixed
                        // id, and is written only together with a valid due date.
                        columnentry.setValue("completed", "00001_0000000003".equals(taskView.getStatusID()) ? "1" : "0");
                    }

                } else if (localfieldid.equals("db_leadTime")) {
                    if (bulkData.hasChangeTaskPermissionMap.getOrDefault(id, false) && !taskView.isTaskComplete()){
                        cell.putMetaData("is_editable","1");
                    }
                    // Lead time is in milliseconds and is shown in days: 24*3600000 is 86,400,000,
                    // so 172,800,000 ms gives 2.0. The float cast happens before division, so
                    // 43,200,000 ms gives 0.5 instead of 0.
                    float leadTimeNumber=(float)taskView.getLeadTime()/(24*3600000);
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("value",""+leadTimeNumber);
                } else if (localfieldid.equals("db_completedDate")) {
                    if(TimestampUtility.isValidDate(taskView.getActualCompletedDate())) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(taskView.getActualCompletedDate(), columnentry);
                    }
                } else if (localfieldid.equals("db_duration")) {
                    // Duration is shown only once the project task has a start date; time left
                    // only once it has a due date.
                    if (taskView.getProjTask().getStartedDate() != null) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", new Double(taskView.getProjTask().getDuration()).toString());
                    }
                } else if (localfieldid.equals("db_timeLeft")) {
                    if (taskView.getProjTask().getDueDate() != null) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", new Double(taskView.getProjTask().getDurationOverdue()).toString());
                    }
                } else if (localfieldid.equals("db_estimatedDate")) {
                    // An estimated date can be edited by holders of change permission, or by an
                    // assignee while the project is active, and only while the task is open.
                    if (!taskView.isTaskComplete() &&
                            ( bulkData.hasChangeTaskPermissionMap.getOrDefault(id, false) ||
                                    (bulkData.isTaskAssigneeMap.getOrDefault(id, false) && bulkData.isProjectStatusActiveMap.getOrDefault(taskView.getProjectID(), false) ))) {
                        cell.putMetaData("is_editable","1");
                    }

                    if(TimestampUtility.isValidDate(taskView.getEstimatedDate())) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(taskView.getEstimatedDate(), columnentry);
                    }
                } else if (localfieldid.equals("db_modDate")) {

                    if(TimestampUtility.isValidDate(taskView.getModTimeStamp())) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(taskView.getModTimeStamp(), columnentry);
                    }
                } else if (localfieldid.equals("db_createDate")) {
                    if(TimestampUtility.isValidDate(taskView.getCreatedDate())) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(taskView.getCreatedDate(), columnentry);
                    }
                } else if (localfieldid.equals("db_creator")) {
                    // A missing creator skips the value, leaving the cell empty.
                    if (taskView.getTaskCreator() == null)
                        continue;

                    RFDataValue columnentry = cell.addValue();
                    putUserAndDelegateInColumnEntry(taskView.getTaskCreator(), taskView.getTaskCreatorDelegate(),
                            columnentry);
                } else if (localfieldid.equals("db_completedBy")) {
                    // Shows who completed the task only when the status id equals the same fixed
                    // id as the due-date flag, and only if the owner has a user.
                    if (taskView.getStatusID().equals("00001_0000000003")) {
                        ProjectWCTaskOwner taskOwner = taskView.getTaskOwner();
                        if(taskOwner !=null && taskOwner.getUserOwner()!=null) {
                            RFDataValue columnentry = cell.addValue();
                            putUserAndDelegateInColumnEntry(taskOwner.getUserOwner(), taskOwner.getDelegateUser(),
                                    columnentry);
                        }
                    }
                } else if (localfieldid.equals("db_owner")) {

                    boolean hasChangeTaskPermission = bulkData.hasChangeTaskPermissionMap.getOrDefault(id,false);
                    boolean isValidNewAssignee = bulkData.isValidNewAssigneeMap.getOrDefault(id,false);
                    boolean isTaskAssignee = bulkData.isTaskAssigneeMap.getOrDefault(id, false);
                    boolean isProjectStatusActive = bulkData.isProjectStatusActiveMap.getOrDefault(taskView.getProjectID(), false);
                    boolean isTaskCompleted = taskView.isTaskComplete();
                    Group mainAssignee = bulkData.mainAssigneeMap.get(id);
                    boolean isTaskTypeRestricted = taskView.getTaskType().isRestrictAssignees();
                    // canEdit requires an open task, then either change permission, or an active
                    // project plus being an assignee, or being a valid new assignee when the task
                    // is owned by neither a group nor a role. Example: open task, active project,
                    // valid new assignee, group-owned gives false.
                    boolean canEdit = !isTaskCompleted &&
                            (hasChangeTaskPermission || ( isProjectStatusActive && (isTaskAssignee || ( isValidNewAssignee && !taskView.isOwnerGroup() && !taskView.isOwnerRole()))));

                    if (IdGenerator.isIDFormat(taskView.getProjectID())){
                        cell.putMetaData("project_id",taskView.getProjectID());
                    }

                    if (IdGenerator.isIDFormat(id)){
                        cell.putMetaData("task_id",id);
                    }

                    // is_editable is written only for fields the bulk data marks visible and
                    // editable; otherwise the key is absent rather than "0".
                    if(bulkData.isFieldVisibleAndEditable(localfieldid)){
                        cell.putMetaData("is_editable",canEdit ? "1" : "0");
                    }
                    // Assignee metadata is written before the owner checks, so the client gets it
                    // even when no owner value follows.
                    cell.putMetaData("mainassignee_id", taskView.getMainAssigneeID());
                    cell.putMetaData("is_current_user_valid_assignee",isValidNewAssignee ? "1" : "0");
                    cell.putMetaData("isTaskTypeRestricted",isTaskTypeRestricted ? "1" : "0");

                    if(mainAssignee != null) {
                        cell.putMetaData("mainassignee_name", mainAssignee.getName());
                        cell.putMetaData("mainassignee_isRole", mainAssignee.isRole() ? "1" : "0");
                    }

                    ProjectWCTaskOwner taskOwner = taskView.getTaskOwner();
                    if (taskOwner == null)
                        continue;
                    // Four outcomes: a user owner with a non-empty object id, a non-role group, a
                    // role with assignment data shown as that assignment, or a role without it
                    // shown as the group.
                    if (!taskView.isOwnerGroup()) {
                        // The user owner is read without a null check in this branch; only an
                        // empty object id leads to an empty cell.
                        if (!StringUtils.checkForValue(taskOwner.getUserOwner().getObjectID()))
                            continue;

                        RFDataValue columnentry = cell.addValue();
                        putUserInColumnEntry(taskOwner.getUserOwner(), columnentry);
                    } else if(!taskOwner.getGroupOwner().isRole()){
                        RFDataValue columnentry = cell.addValue();
                        putGroupInColumnEntry(taskOwner.getGroupOwner(), columnentry);
                    } else {
                        if (taskOwner.getOwnerRoleAssignmentData()!= null) {
                            RFDataValue columnentry = cell.addValue();
                            putRoleAssignmentInColumnEntry(taskOwner.getOwnerRoleAssignmentData(), columnentry);
                        } else {
                            RFDataValue columnentry = cell.addValue();
                            putGroupInColumnEntry(taskOwner.getGroupOwner(), columnentry);
                        }
                    }

                } else if (localfieldid.equals("db_owner_location")) {
                    // Only user-owned tasks get a location; group-owned tasks and users without a
                    // location leave an empty cell.
                    if (!taskView.isOwnerGroup()) {
                        LocationView taskOwnerLocation = taskView.getTaskOwnerLocation();
                        if (taskOwnerLocation == null)
                            continue;
                        RFDataValue columnentry = cell.addValue();
                        putCompanyLocationInColumnEntry(taskOwnerLocation.getCompany(),
                                taskOwnerLocation.getLocation(), columnentry);
                    }
                }
                else if (localfieldid.equals("db_docNames")) {
                    // Document editing needs an open task with the document section enabled, and
                    // either change permission or assignment in an active project; the defaults
                    // tell the client where new documents go.
                    if (!taskView.isTaskComplete() && taskView.getTaskType().isDocSectionEnabled()) {
                        boolean hasChangeTaskPermission = bulkData.hasChangeTaskPermissionMap.getOrDefault(id, false);
                        boolean isTaskAssignee = bulkData.isTaskAssigneeMap.getOrDefault(id,false);
                        boolean isProjectStatusActive = bulkData.isProjectStatusActiveMap.getOrDefault(taskView.getProjectID(), false);

                        if (hasChangeTaskPermission || (isTaskAssignee && isProjectStatusActive)) {
                            cell.putMetaData("is_editable", "1");
                            cell.putMetaData("default_target_folder", taskView.getTaskType().getDefDocFolderName());
                            cell.putMetaData("default_att_category", taskView.getTaskType().getDefDocAttrCatID());
                        }
                    }

                    // A completed task marks its document entries read-only.
                    if (taskView.isTaskComplete()) {
                        cell.putMetaData("force_children_readonly", "1");
                    }

                    if (bulkData.projectTaskDocuments == null)
                        continue;
                    Vector<ProjectWcTaskDocVersionView> taskDocs=bulkData.projectTaskDocuments.get(id);
                    if (taskDocs==null)
                        continue;

                    // One value per linked document version, in the order the vector holds them.
                    for(ProjectWcTaskDocVersionView taskDoc : taskDocs) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", taskDoc.getDoc().getName());
                        columnentry.setValue("docuid", RFDataObjectTypeEnum.DOCUMENTS.toTypedId(taskDoc.getDoc().getObjectID()));


                        if (IdGenerator.isIDFormat(taskDoc.getDocVersion().getObjectID()))
                            columnentry.setValue("docversionid", taskDoc.getDocVersion().getObjectID());
                        if (IdGenerator.isIDFormat(taskDoc.getDoc().getObjectID()))
                            columnentry.setValue("document_id", taskDoc.getDoc().getObjectID());
                        if (IdGenerator.isIDFormat(taskDoc.getDocVersion().getDocTypeID()))
                            columnentry.setValue("doctype_id", taskDoc.getDocVersion().getDocTypeID());

                        // The version uid is wrapped with this task as context, so the document
                        // entry stays tied to the task it is shown under.
                        columnentry.setValue("uid", ItemUidUtils.wrapDocVersionUIDWithContext(taskDoc.getDocVersion().getObjectID(), id, RFDataObjectTypeEnum.TASKS));

                    }

                } else {

                    // Only attribute fields are filled here; any other unrecognised field keeps an
                    // empty cell.
                    if (field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
                        String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);

                        // Attribute metadata is added only when the task has an entry for that
                        // attribute, that is, when the attribute belongs to the task's categories.
                        if (attrs.containsKey(attrId)) {

                            // Editing needs both the attribute in the editable set and the
                            // task-level specification edit check.
                            if (bulkData.attrIdsEditable.contains(attrId) && bulkData.canEditTaskSpecifications(id)){
                                cell.putMetaData("is_editable","1");
                            }

                            String restricedBy = bulkData.attributeCategoriesInformation.restrictedByAttributesInSameContextMap.getOrDefault(id, Collections.emptyMap()).get(attrId);
                            if(restricedBy!=null){
                                // The restricting field id is built by replacing every occurrence
                                // of this attribute id in the field id with the restricting
                                // attribute's id; for example, field "db_attr_A7" with A7
                                // restricted by B2 gives "db_attr_B2".
                                String restrictedByField = field.getFieldId().replace(attrId,restricedBy);
                                addRestrictedByAttributeInMeta(cell,restrictedByField);
                            }

                            CascadingListConfig cascadingListConfig = bulkData.attributeCategoriesInformation.getCascadingListConfigurationMapByAttributeId().getOrDefault(id,Collections.emptyMap()).get(attrId);
                            // Cascading-list settings are looked up by task id and then attribute
                            // id; the "db_attr_" prefix is passed with the task's attribute
                            // values.
                            addCascadingConfigurationInMeta(cell, attrId, cascadingListConfig, attrs, "db_attr_");

                            boolean isMultiValue = bulkData.attributeCategoriesInformation.isMultiValueAttribute(id,attrId);
                            if(isMultiValue){
                                setMultiValueDropdownEditor(cell,field.getJSEditorPluginForInlineEditingUI());
                            }
                            // The multi-value flag is always written, "1" or "0", for attributes
                            // the task has.
                            cell.getMetaData().setValue("att_is_multivalue", isMultiValue ? "1" : "0");
                            if (bulkData.attributeCategoriesInformation.hasMigratedAttributeCategory(id)){
                                cell.putMetaData("acat_task_needmigrate", taskView.getTaskTypeName());
                                cell.putMetaData("acat_needmigrate_id", taskView.getTaskTypeID());
                            }
                        }
                        // Completed tasks force read-only on attribute cells, but only for
                        // attributes the task has.
                        if ((attrs.containsKey(attrId) && taskView.isTaskComplete())) {
                            cell.putMetaData("force_children_readonly", "1");
                        }
                        // The category membership flag is written for every attribute field,
                        // including ones the task lacks, but only when some attribute field in the
                        // result is editable.
                        if(bulkData.hasEditableAttributeFields){
                            cell.putMetaData("att_in_attcategory", attrs.containsKey(attrId) ? "1" : "0");
                        }

                        // The document-reference mapping is initialised even when no value
                        // follows, so the cell's metadata is set up for document references.
                        RFDataValue referenceMap=initDocRefMappingInMeta(cell,field);
                        BaseAttrValue value=attrs.get(attrId);
                        // Empty values, as judged by isEmptyValue(true), leave the cell without
                        // entries.
                        if (value!=null && !value.isEmptyValue(true)) {
                            putAttributeEntries(value,  cell, docsReferenceParentType, docsReferenceParentId, primaryProjectId, null, referenceMap);
                        }
                    }
                }

            } catch (RuntimeException ex) {
                // Failures in one column are logged with the field and task ids, and the loop
                // moves on to the next field, so one bad column does not drop the row.
                log.log(Level.SEVERE,
                        "Failed to generate data - column \""
                                + field.getFieldId() + "\" for task \""
                                + id + "\"",
                        ex);
            }
        }
        // Reached once every field has been tried, whether or not individual columns failed.
        return true;
    }
}
