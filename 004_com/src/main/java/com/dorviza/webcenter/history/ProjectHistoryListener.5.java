package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.audittrail.system.SystemHistory;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoGroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectImportedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskChecklistChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangeFailedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItemDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Listens to various events which can occur in a project.
 */
@LocalBean
@Stateless(name = "ProjectHistoryListener")
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {

    @Override
    public void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("User ")
                        .append(event.getUser().getDisplayNameAndUserId());
                // The role qualifies the user and is only written when the event carries one.
                if (event.getRole() != null) {
                    hsb.append(" in role \"").append(event.getRole().getName()).append("\"");
                }
                hsb.append(" permission changed");
                // On false the partly built text is thrown away and null is returned instead of a
                // record. This happens when no permission differs, or when only "Change Task"
                // differs on a folder.
                if (appendPermissionHistoryMessage(hsb, event)) {
                    // there are some permissions changes
                    return getHistoryRecord(event, hsb);
                }
                return null;
            }
        });
    }

    @Override
    public void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent event) {
        onGroupMemberPermissionsChangedEvent(event, false);
    }

    @Override
    public void onGroupMemberPermissionsChangedByImportEvent(GroupMemberPermissionsChangedByImportEvent event) {
        onGroupMemberPermissionsChangedEvent(event, true);
    }

    /**
     * Direct and import changes share this path. byImport only adds " by import" after "permission
     * changed".
     */
    private void onGroupMemberPermissionsChangedEvent(DuoGroupMemberPermissionsChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                // isRole picks the "Role" or "Group" label for the same group object.
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append(event.getGroup().isRole() ? "Role \"" : "Group \"")
                        .append(event.getGroup().getName()).append("\"");
                if (event.getRole() != null) {
                    hsb.append(" in Role \"").append(event.getRole().getName()).append("\"");
                }
                hsb.append(" permission changed").append(byImport ? " by import" : "");

                // Same rule as for users: no permission differences, no record.
                if (appendPermissionHistoryMessage(hsb, event)) {
                    // there are some permissions changes
                    return getHistoryRecord(event, hsb);
                }
                return null;
            }
        });
    }

    /**
     * Adds into Permissions in bullet list.
     *
     * @return True if there are some permissions changed. False if no permission was changed.
     */
    private boolean appendPermissionHistoryMessage(HistoryStringBuilder hsb, MemberPermissionsChangedEvent event) {
        // Fills hsb even when nothing changed, so callers must drop the builder on false. For a
        // folder, "Change Task" alone yields only the folder and colon, and the result is false.
        boolean changed = false;
        if (event.getFolder() != null) {
            hsb.append(" on folder \"").append(event.getFolder().getName()).append("\"");
        }
        hsb.append(":");

        Map<String, Boolean> permDiff = event.getPermissionDifferences();
        // Output follows Permission.Actions.getDisplayOrder(), not the map's order. A key in
        // permDiff that is missing from the display order is never reported.
        for (String key : Permission.Actions.getDisplayOrder()) {
            // A null value means the permission is unchanged. TRUE prints "granted" and FALSE
            // prints "denied".
            Boolean permissionGranted = permDiff.get(key);
            if (permissionGranted != null) {
                // the "Change Task" permission is only reported on root, not on folders
                if (!"Change Task".equals(key) || event.getFolder() == null) {
                    changed = true;
                    hsb.append("<br/>- ").append(key).append(" permission ")
                            .append(permissionGranted ? "granted" : "denied");
                }
            }
        }
        return changed;
    }

    @Override
    public void onChildRelationAddedEvent(ChildRelationAddedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append("Project \"").append(event.getChildProject().getName()).append("\" was added as Child Project"));
            }
        });
    }

    @Override
    public void onChildRelationRemovedEvent(ChildRelationRemovedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append("Project \"").append(event.getChildProject().getName()).append("\" was removed as Child Project"));
            }
        });
    }

    @Override
    public void onParentRelationAddedEvent(ParentRelationAddedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append("Project \"").append(event.getParentProject().getName()).append("\" was added as Parent Project"));
            }
        });
    }

    @Override
    public void onParentRelationRemovedEvent(ParentRelationRemovedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append("Project \"").append(event.getParentProject().getName()).append("\" was removed as Parent Project"));
            }
        });
    }

    @Override
    public void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                // Stays empty when the WebCenter URL has no value, so the text then reads just
                // "created/updated by system (automatically)".
                String onString = "";
                if (StringUtils.checkForValue(event.getWebcenterURL())) {
                    onString = " on \"" + event.getWebcenterURL() + "\"";
                }
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append("Project \"").append(event.getProjectName()).append("\" created/updated")
                        .append(onString).append(" by system (automatically)"));
            }
        });
    }

    private SystemHistory getProjectLifeCycleMethod(ProjectLifeCycleType type, Operator operator,
            HistoryVersionComment comment, Project project, String dateFormat) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
        // Templates go through the same lifecycle path and are labelled "Template" instead of
        // "Project".
        hsb.append(project.isTemplate() ? "Template" : "Project")
                .append(" \"").append(project.getName()).append("\" was ")
                .append(type.getLabel());

        // A null comment, or one whose Optional is empty, stores null as the system history
        // comment.
        return new SystemHistory(type.getEventID(), project.getObjectID(), operator, hsb.toString(),
                comment == null ? null : comment.getComment().orElse(null));
    }

    @Override
    public void onProjectCreatedEvent(ProjectCreatedEvent event) {
        onProjectCreatedEvent(event, false);
    }

    @Override
    public void onProjectCreatedByImportEvent(ProjectCreatedByImportEvent event) {
        onProjectCreatedEvent(event, true);
    }

    /**
     * Direct creation and import share one path. byImport only adds the "On Import" heading.
     */
    private void onProjectCreatedEvent(DuoProjectCreatedEvent event, boolean byImport) {
        // Two records per creation: the project history entry and a system history entry through
        // getProjectLifeCycleMethod.
        executeWithinTransaction(Arrays.asList(
                (ProjectHistoryManager) (ctx, dateFormat) -> {
                    // Unlike the other handlers, this builder is made without the date format.
                    HistoryStringBuilder hsb = new HistoryStringBuilder();
                    Project project = event.getProject();
                    if (byImport) {
                        hsb.append("On Import").append("<br/>");
                    }
                    Project sourceProject = event.getSourceProject();
                    if (sourceProject != null) {
                        hsb.append("Project was created from ");
                        if (sourceProject.isTemplate()) {
                            hsb.append("Template: ");
                        } else {
                            hsb.append("Project: ");
                        }
                        hsb.append(sourceProject.getName()).append("<br/>");
                    }
                    hsb.append("Project Name: ").append(project.getName()).append("<br/>");
                    hsb.append("Project Manager ");
                    // A null PM group means the project manager is a user, so getPMUser() must
                    // then be non-null.
                    if (event.getPMGroup() == null) {
                        hsb.append("User: ").append(event.getPMUser().getDisplayNameAndUserId());
                    } else {
                        hsb.append("Group: ").append(event.getPMGroup().getName());
                    }
                    hsb.append("<br/>");
                    // Salesperson, customer, location and description are optional lines, written
                    // only when present.
                    if (event.getSalesPerson() != null) {
                        hsb.append("Salesperson: ").append(event.getSalesPerson().getDisplayNameAndUserId()).append("<br/>");
                    }
                    if (event.getCustomer() != null) {
                        hsb.append("Customer: ").append(event.getCustomer().getLegalName()).append("<br/>");
                    }
                    if (event.getLocation() != null) {
                        hsb.append("Location: ").append(event.getLocation().getName()).append("<br/>");
                    }
                    if (StringUtils.checkForValue(project.getDescription())) {
                        hsb.append("Project Description: ").append(project.getDescription()).append("<br/>");
                    }
                    return getHistoryRecord(event, hsb);
                },
                (SystemHistoryManager) (ctx, dateFormat) -> {
                    return getProjectLifeCycleMethod(ProjectLifeCycleType.CREATED, event.getOperator(), null, event.getProject(),
                            dateFormat);
                }
        ));
    }

    @Override
    public void onProjectDeletedEvent(ProjectDeletedEvent event) {
        // Deletion and restore each write both a project history entry and a system history entry,
        // as creation does.
        executeWithinTransaction(Arrays.asList(
                (ProjectHistoryManager) (ctx, dateFormat) -> {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Project deleted"));
                },
                (SystemHistoryManager) (ctx, dateFormat) -> {
                    return getProjectLifeCycleMethod(ProjectLifeCycleType.DELETED, event.getOperator(), null, event.getProject(),
                            dateFormat);
                }
        ));
    }

    @Override
    public void onProjectImportedEvent(ProjectImportedEvent event) {
        // Import writes only a system history entry. It is the only lifecycle event that passes
        // the event's comment on.
        executeWithinTransaction(Arrays.asList(
                (SystemHistoryManager) (ctx, dateFormat) -> {
                    return getProjectLifeCycleMethod(ProjectLifeCycleType.IMPORTED, event.getOperator(), event.getComment(),
                            event.getProject(), dateFormat);
                }
        ));
    }

    @Override
    public void onProjectRestoredEvent(ProjectRestoredEvent event) {
        executeWithinTransaction(Arrays.asList(
                (ProjectHistoryManager) (ctx, dateFormat) -> {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Project restored"));
                },
                (SystemHistoryManager) (ctx, dateFormat) -> {
                    return getProjectLifeCycleMethod(ProjectLifeCycleType.RESTORED, event.getOperator(), null, event.getProject(),
                            dateFormat);
                }
        ));
    }

    @Override
    public void onTaskStatusChangedEvent(TaskStatusChangedEvent event) {
        onTaskStatusChangedEvent(event, false);
    }

    @Override
    public void onTaskStatusChangedByImportEvent(TaskStatusChangedByImportEvent event) {
        onTaskStatusChangedEvent(event, true);
    }

    /**
     * Direct and import status changes share this path. byImport only adds the suffix.
     */
    private void onTaskStatusChangedEvent(DuoTaskStatusChangedEvent event, boolean byImport) {
        executeWithinTransaction((ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

            ProjectWcTask task = event.getTask();
            hsb.append("Task \"").append(task.getName()).append("\" status was changed to \"").append(event.getStatus().getStatusName()).append("\"");
            // Operator details come before " on import", so the suffix always ends the text.
            appendOperatorInfo(ctx, hsb, event.getOperator());
            if (byImport) {
                hsb.append(" on import");
            }

            return getHistoryRecord(event, hsb);
        });
    }

    @Override
    public void onTaskStatusChangeFailedEvent(TaskStatusChangeFailedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

            ProjectWcTask task = event.getTask();
            ProjectWcTaskException exception = event.getException();
            // The exception message is used as it stands to explain why the status change failed.
            hsb.append("The status of \"").append(task.getName()).append("\" task could not be changed due to ")
            .append(exception.getMessage());

            return getHistoryRecord(event, hsb);
        });
    }

    @Override
    public void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
                // Objects.equals treats two null owner IDs as equal, so unassigned-to-unassigned
                // records nothing. The text describes the new task's current owner, not the old
                // one.
                if (Objects.equals(event.getOldTaskOwnerID(), event.getNewTaskOwnerID())) {
                    // no change
                    return null;
                }

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                hsb.append("Task \"").append(event.getNewTask().getName()).append("\" was assigned to ");
                appendTaskAssigneeDetails(ctx, hsb, event.getNewTask());
                return getHistoryRecord(event, hsb);
            }
        });
    }

    private void appendTaskAssigneeDetails(AppContext ctx, HistoryStringBuilder hsb, ProjectWcTask task) throws SQLException {
        // Only an owner ID in the generator's ID format is looked up. Any other value, null
        // included, is written as "<nobody>".
        if (IdGenerator.isIDFormat(task.getOwnerID())) {
            // isOwnerGroup decides which table the same ID is loaded from, so both must agree or
            // the load finds the wrong kind of owner.
            if (task.isOwnerGroup()) {
                // the ownerID is group ID
                Group group = new Group();
                new GroupDB().load(ctx, task.getOwnerID(), group);
                // Roles are stored as groups, so one load serves both and only the label differs.
                if (group.isRole()) {
                    hsb.append("Role ");
                } else {
                    hsb.append("Group ");
                }
                hsb.append(group.getName());
            } else {
                // the ownerID is user ID
                User user = new UserDB().loadSimpleUserInfoById(ctx, task.getOwnerID());
                hsb.append("User ").append(user.getDisplayNameAndUserId());
            }
        } else {
            // no assignee
            hsb.append("<nobody>");
        }
    }

    @Override
    public void onTaskChecklistChangedEvent(TaskChecklistChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                ProjectWcTask task = event.getTask();
                ProjectWcTaskChecklistItem item = event.getChecklistItem();
                // The event item holds only the checklist ID and the checked state. The display
                // name comes from the task type's checklist item, which is loaded by that ID.
                WcTaskTypeChecklistItem checkListItem = new WcTaskTypeChecklistItem();
                (new WcTaskTypeChecklistItemDB()).load(ctx, item.getChecklistID(), checkListItem);

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("The checklist item \"")
                        .append(checkListItem.getItemName())
                        .append("\" in the checklist of Task \"")
                        .append(task.getName()).append("\" was ");
                // The text reflects the item's state after the change, not the transition.
                if (item.isIsChecked()) {
                    hsb.append("checked.");
                } else {
                    hsb.append("unchecked.");
                }

                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onTaskCreatedEvent(TaskCreatedEvent event) {
        onTaskCreatedEvent(event, false);
    }

    @Override
    public void onTaskCreatedByImportEvent(TaskCreatedByImportEvent event) {
        onTaskCreatedEvent(event, true);
    }

    private void onTaskCreatedEvent(DuoTaskCreatedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
                // The creator is loaded by ID for display, separately from the assignee, who is
                // resolved in appendTaskAssigneeDetails.
                User user = new UserDB().loadSimpleUserInfoById(ctx, event.getTaskCreatorID());
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                ProjectWcTask task = event.getTask();

                // Import creation adds a heading line before the usual text.
                if (byImport) {
                   hsb.append("Task creation on Import").addNewLine();
                }
                hsb.append("Task \"")
                        .append(task.getName())
                        .append("\" has been created by User ")
                        .append(user.getDisplayNameAndUserId());
                // The description line is written only when the description has a value.
                if (StringUtils.checkForValue(task.getDescription())) {
                    hsb.addNewLine().append("Description: ").append(task.getDescription());
                }
                if (CollectionUtils.checkForValue(task.getPredecessors())) {
                    // A failure in the predecessor lookup aborts the whole record. It is rethrown
                    // as a WebCenterRemoteException with UNKNOWN_EXCEPTION rather than writing the
                    // partial "With predecessor(s): " line.
                    try {
                        hsb.addNewLine().append("With predecessor(s): ");

                        // Predecessor IDs are gathered first so all predecessor tasks load in one
                        // call. They are printed from the loaded views, not from the relations.
                        Vector<String> taskIds = new Vector<>();
                        Vector<ProjectWcTaskView> tasks = new Vector<>();
                        for (WcTaskRelation relation : task.getPredecessors()) {
                            taskIds.add(relation.getPredecessorID());
                        }
                        (new ProjectWcTaskMgrDB()).loadWcTasksByIds(ctx, taskIds, tasks);
                        addPredecessorsToString(hsb, tasks);
                        // Only mentioned when there are predecessors, because the whole block is
                        // skipped for a task without them.
                        if (task.getLinkPredecsDocs()) {
                            hsb.addNewLine().append("Predecessor documents will be linked");
                        }
                    } catch (Exception e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                "ProjectHistoryListener:onTaskCreatedEvent", e);
                    }
                }
                // The assignee goes on its own line. appendTaskTimestampDetails begins with
                // "<br/>", so no addNewLine is needed before it.
                hsb.addNewLine().append("Assigned to: ");
                appendTaskAssigneeDetails(ctx, hsb, task);
                appendTaskTimestampDetails(ctx, hsb, task);
                return getHistoryRecord(event, hsb);
            }
        });
    }

    private void appendTaskTimestampDetails(AppContext ctx, HistoryStringBuilder hsb, ProjectWcTask newTask) {
        hsb.append("<br/>Due Date: ");
        appendTimestamp(hsb, newTask.getDueDate());

        // Must come after the due date so that hsb.hasValue() reflects whether anything has been
        // written yet.
        hsb.append(HistoryUtil.getAttributeDueDateString(null, newTask.getDueDateAttributeID(), 0L,
        newTask.getDueDateOffset(), hsb.hasValue()));

        hsb.append("<br/>Estimated Date: ");
        appendTimestamp(hsb, newTask.getEstimatedDate());
        // Days and hours are printed as stored, so 2 days and 5 hours reads "2 days, 5 hours".
        hsb.append("<br/>Lead time: ").append(newTask.getLeadTimeDays()).append(" days, ").append(newTask.getLeadTimeHours()).append(" hours");
    }

    @Override
    public void onTaskDateChangedEvent(TaskDateChangedEvent event) {
        onTaskDateChangedEvent(event, false);
    }

    @Override
    public void onTaskDateChangedByImportEvent(TaskDateChangedByImportEvent event) {
        onTaskDateChangedEvent(event, true);
    }
}
