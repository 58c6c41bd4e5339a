package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInheritApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInitialDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadStartedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInitialStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.ExecutedJSRuleActionEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleFailedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleSucceededEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskChecklistChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDeletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStartedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowCanceledEvent;

/**
 * Base for watchers that react to every event bus event type. Each event class has its own
 * abstract handler that takes that concrete type, so handler bodies need no casts. A concrete
 * subclass must implement every handler, even for events it ignores; an empty body is enough for
 * those. Adding a handler here makes every concrete subclass fail to compile until it adds that
 * handler too, so no subclass can leave a new event type unhandled without the compiler reporting
 * it.
 */
public abstract class EventBusWatcherAllEvents implements EventBusWatcher {

    /**
     * The order of these declarations has no effect on dispatch, because every handler has a
     * distinct name and a distinct parameter type, so no overload resolution is involved. They are
     * grouped by family: approval, approval setup, project and document, task, rule, discussion,
     * then download and upload.
     */
    public abstract void onApprovalStartedEvent(ApprovalStartedEvent event);

    public abstract void onApprovalActionEvent(ApprovalActionEvent event);

    public abstract void onApprovalRejectedEvent(ApprovalRejectedEvent event);

    /**
     * The handler name says "Change", but the parameter type is ApprovalDueDateChangedEvent. Find
     * handlers by parameter type rather than by name.
     */
    public abstract void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent event);

    public abstract void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event);

    public abstract void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event);

    public abstract void onApprovalStoppedEvent(ApprovalStoppedEvent event);

    /**
     * Approval setup handlers come in four scopes: document, next version, folder and project.
     * Each scope has a changed, a due-date-changed and a cleared handler, and each takes its own
     * event class.
     */
    public abstract void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent event);

    public abstract void onDocumentApprovalSetupDueDateChangedEvent(DocumentApprovalSetupDueDateChangedEvent event);

    public abstract void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent event);

    public abstract void onNextVersionApprovalSetupChangedEvent(NextVersionApprovalSetupChangedEvent event);

    public abstract void onNextVersionApprovalSetupDueDateChangedEvent(NextVersionApprovalSetupDueDateChangedEvent event);

    public abstract void onNextVersionApprovalSetupClearedEvent(NextVersionApprovalSetupClearedEvent event);

    public abstract void onFolderApprovalSetupChangedEvent(FolderApprovalSetupChangedEvent event);

    public abstract void onFolderApprovalSetupDueDateChangedEvent(FolderApprovalSetupDueDateChangedEvent event);

    public abstract void onFolderApprovalSetupClearedEvent(FolderApprovalSetupClearedEvent event);

    public abstract void onProjectApprovalSetupChangedEvent(ProjectApprovalSetupChangedEvent event);

    public abstract void onProjectApprovalSetupDueDateChangedEvent(ProjectApprovalSetupDueDateChangedEvent event);

    public abstract void onProjectApprovalSetupClearedEvent(ProjectApprovalSetupClearedEvent event);

    /**
     * This is another gap between name and type. The name says "Change", while the parameter is
     * ProjectAttributeChangedEvent.
     */
    public abstract void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent event);

    public abstract void onProjectDocRefClearedEvent(ProjectDocRefClearedEvent event);

    public abstract void onProjectAttributeCategoryChangedEvent(ProjectAttributeCategoryChangedEvent event);

    public abstract void onDocumentRemovedEvent(DocumentRemovedEvent event);

    public abstract void onDocVersionRemovedEvent(DocVersionRemovedEvent event);

    public abstract void onDocumentMovedEvent(DocumentMovedEvent event);

    public abstract void onDocumentInfoChangedEvent(DocumentInfoChangedEvent event);

    public abstract void onDocumentAttributeCategoryChangedEvent(DocumentAttributeCategoryChangedEvent event);

    /**
     * The name uses the singular "Attribute", but the parameter type is the plural
     * DocumentAttributesChangedEvent.
     */
    public abstract void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent event);

    public abstract void onDocumentDocRefClearedEvent(DocumentDocRefClearedEvent event);

    public abstract void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent event);

    public abstract void onBOMAddedEvent(BOMAddedEvent event);

    public abstract void onBOMDeletedEvent(BOMDeletedEvent event);

    public abstract void onBOMChangedEvent(BOMChangedEvent event);

    public abstract void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent event);

    public abstract void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent event);

    public abstract void onProjectStatusChangedEvent(ProjectStatusChangedEvent event);

    public abstract void onProjectInitialStatusEvent(ProjectInitialStatusEvent event);

    public abstract void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent event);

    public abstract void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent event);

    public abstract void onFolderAddedEvent(FolderAddedEvent event);

    public abstract void onFolderChangedEvent(FolderChangedEvent event);

    public abstract void onFolderDeletedEvent(FolderDeletedEvent event);

    public abstract void onProjectManagerChangedEvent(ProjectManagerChangedEvent event);

    public abstract void onSalesPersonChangedEvent(SalesPersonChangedEvent event);

    public abstract void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent event);

    public abstract void onProjectInformationChangedEvent(ProjectInformationChangedEvent event);

    public abstract void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent event);

    public abstract void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent event);

    public abstract void onChildRelationAddedEvent(ChildRelationAddedEvent event);

    public abstract void onChildRelationRemovedEvent(ChildRelationRemovedEvent event);

    public abstract void onParentRelationAddedEvent(ParentRelationAddedEvent event);

    public abstract void onParentRelationRemovedEvent(ParentRelationRemovedEvent event);

    public abstract void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent event);

    public abstract void onProjectDeletedEvent(ProjectDeletedEvent event);

    public abstract void onProjectRestoredEvent(ProjectRestoredEvent event);

    public abstract void onTaskStatusChangedEvent(TaskStatusChangedEvent event);

    public abstract void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent event);

    public abstract void onTaskChecklistChangedEvent(TaskChecklistChangedEvent event);

    public abstract void onTaskCreatedEvent(TaskCreatedEvent event);

    public abstract void onTaskDateChangedEvent(TaskDateChangedEvent event);

    public abstract void onTaskDeletedEvent(TaskDeletedEvent event);

    public abstract void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent event);

    public abstract void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent event);

    public abstract void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent event);

    public abstract void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent event);

    public abstract void onTaskDocRefClearedEvent(TaskDocRefClearedEvent event);

    public abstract void onTaskInformationChangedEvent(TaskInformationChangedEvent event);

    public abstract void onTaskStartedEvent(TaskStartedEvent event);

    public abstract void onTaskCompletedEvent(TaskCompletedEvent event);

    public abstract void onWorkflowCanceledEvent(WorkflowCanceledEvent event);

    public abstract void onRuleSucceededEvent(RuleSucceededEvent event);

    public abstract void onRuleFailedEvent(RuleFailedEvent event);

    public abstract void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent event);

    public abstract void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent event);

    public abstract void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent event);

    public abstract void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent event);

    public abstract void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent event);

    public abstract void onDocumentDownloadedEvent(DocumentDownloadedEvent event);

    public abstract void onDocumentUploadEvent(DocumentUploadEvent event);

    /**
     * The name says "DocumentVersion", while the parameter type is DocVersionUploadEvent. This
     * handler is separate from onDocumentUploadEvent because the two take different event classes.
     */
    public abstract void onDocumentVersionUploadEvent(DocVersionUploadEvent event);

    /**
     * These two document approval handlers are declared apart from the document setup group above.
     * They still take their own event classes, so they are dispatched independently of the
     * setup-changed, due-date and cleared handlers.
     */
    public abstract void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent event);

    public abstract void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent event);

    /**
     * Invokes corresponding method depending on concrete class of {@link EBEvent}
     */
    @Override
    public void onEvent(EBEvent event) {
        // No type test or switch happens here. The event object chooses the handler and receives
        // this watcher as the target. A null event fails on this call with a NullPointerException
        // before any handler runs. This call is the only statement, so an exception thrown by a
        // handler leaves onEvent unchanged and reaches whoever delivered the event. onEvent is not
        // final: a subclass that overrides it without calling super skips the per-type dispatch,
        // and none of the handlers below are reached through it.
        event.invokeEventWatcher(this);
    }
}
