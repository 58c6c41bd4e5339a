/*
 * Supplies an empty body for every event callback it declares, so a concrete listener such as
 * ProjectListener extends it and overrides only the callbacks it needs. Any callback left alone
 * receives its event and returns at once without reading the argument. The class keeps no fields,
 * so it shares no state between callbacks and needs no call order. Being abstract, it is used only
 * through a subclass, which inherits every no-op here and replaces just the ones it names with
 * @Override.
 */
package com.dorviza.webcenter.eventbus.watcher;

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
 * This is the base class for the EventListeners. It extends EventBusWatcherAllEvents and overrides all of the available
 * watcher methods with empty bodies, so subclasses only override the events they handle.
 */
public abstract class EventBusWatcherSpecificEvents extends EventBusWatcherAllEvents implements
        EBDefaultAccessorEvents, EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents, EBDefaultCharacteristicEvents,
        EBDefaultCompanyEvents, EBDefaultContentMappingEvents, EBDefaultDashboardEvents, EBDefaultDashboardScriptEvents,
        EBDefaultDictionaryEvents, EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents,
        EBDefaultListConfigEvents, EBDefaultListEvents, EBDefaultLocationEvents, EBDefaultMenuEvents,
        EBDefaultMyWorkSectionEvents, EBDefaultNamedConfigurationEvents, EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents,
        EBDefaultProjectStatusEvents, EBDefaultReportEvents, EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents,
        EBDefaultSpecificationEvents, EBDefaultTaskStatusEvents, EBDefaultTaskTypeEvents, EBDefaultUsageTrackingEvents,
        EBDefaultUserEvents {

    /**
     * Approval lifecycle callbacks start here. Started, action, rejected, cycle finished, stage
     * finished and stopped each have their own method, so a subclass that wants the whole
     * lifecycle must override all six; any one it skips stays a no-op.
     */
    @Override
    public void onApprovalStartedEvent(ApprovalStartedEvent e) {
    }

    @Override
    public void onApprovalActionEvent(ApprovalActionEvent e) {
    }

    @Override
    public void onApprovalRejectedEvent(ApprovalRejectedEvent e) {
    }

    @Override
    public void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent e) {
    }

    @Override
    public void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent e) {
    }

    @Override
    public void onApprovalStoppedEvent(ApprovalStoppedEvent e) {
    }

    /**
     * Approval setup callbacks come in triples of changed, due date changed and cleared, for
     * document, next version, folder and project scope. Each kind has its own method, so
     * overriding only the changed method leaves due date changes and clears for that scope
     * silently ignored.
     */
    @Override
    public void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent e) {
    }

    /**
     * The signature is wrapped over two lines, but it is an ordinary single-argument override like
     * the others.
     */
    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(
            DocumentApprovalSetupDueDateChangedEvent e) {
    }

    @Override
    public void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent e) {
    }

    /**
     * The next-version triple mirrors the document triple above but carries its own event types,
     * so a document setup override does not also cover it.
     */
    @Override
    public void onNextVersionApprovalSetupChangedEvent(
            NextVersionApprovalSetupChangedEvent e) {
    }

    @Override
    public void onNextVersionApprovalSetupDueDateChangedEvent(
            NextVersionApprovalSetupDueDateChangedEvent e) {
    }

    @Override
    public void onNextVersionApprovalSetupClearedEvent(
            NextVersionApprovalSetupClearedEvent e) {
    }

    /**
     * Folder-scope approval setup triple; these are separate from the folder structure callbacks
     * further down.
     */
    @Override
    public void onFolderApprovalSetupChangedEvent(FolderApprovalSetupChangedEvent e) {
    }

    @Override
    public void onFolderApprovalSetupDueDateChangedEvent(
            FolderApprovalSetupDueDateChangedEvent e) {
    }

    @Override
    public void onFolderApprovalSetupClearedEvent(FolderApprovalSetupClearedEvent e) {
    }

    /**
     * Project-scope approval setup triple, the last of the four scopes.
     */
    @Override
    public void onProjectApprovalSetupChangedEvent(ProjectApprovalSetupChangedEvent e) {
    }

    @Override
    public void onProjectApprovalSetupDueDateChangedEvent(
            ProjectApprovalSetupDueDateChangedEvent e) {
    }

    @Override
    public void onProjectApprovalSetupClearedEvent(ProjectApprovalSetupClearedEvent e) {
    }

    @Override
    public void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent e) {
    }

    /**
     * ProjectListener overrides this method to recompute a project's due date from a milestone
     * attribute; it uses the same "Change" spelling as the approval due date method above.
     */
    @Override
    public void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent e) {
    }

    /**
     * Doc-ref cleared callbacks exist separately for projects, documents and tasks, each with its
     * own event type.
     */
    @Override
    public void onProjectDocRefClearedEvent(ProjectDocRefClearedEvent e) {
    }

    /**
     * Category changes arrive here, apart from attribute value changes, which use the method
     * above.
     */
    @Override
    public void onProjectAttributeCategoryChangedEvent(ProjectAttributeCategoryChangedEvent e) {
    }

    /**
     * Document callbacks start here: removal, version removal, move, info, attribute category,
     * attributes, doc-ref cleared and characteristics, each with its own no-op.
     */
    @Override
    public void onDocumentRemovedEvent(DocumentRemovedEvent e) {
    }

    /**
     * Removing one version has its own callback, apart from removing the whole document above.
     */
    @Override
    public void onDocVersionRemovedEvent(DocVersionRemovedEvent e) {
    }

    @Override
    public void onDocumentMovedEvent(DocumentMovedEvent e) {
    }

    @Override
    public void onDocumentInfoChangedEvent(DocumentInfoChangedEvent e) {
    }

    @Override
    public void onDocumentAttributeCategoryChangedEvent(
            DocumentAttributeCategoryChangedEvent e) {
    }

    /**
     * The event class is DocumentAttributesChangedEvent, plural, while the method name uses the
     * singular "Attribute"; overrides must keep this exact pairing.
     */
    @Override
    public void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent e) {
    }

    @Override
    public void onDocumentDocRefClearedEvent(DocumentDocRefClearedEvent e) {
    }

    @Override
    public void onDocumentCharacteristicsChangedEvent(
            DocumentCharacteristicsChangedEvent e) {
    }
    
    /**
     * BOM added, deleted and changed callbacks; all three are no-ops like the rest.
     */
    @Override
    public void onBOMAddedEvent(BOMAddedEvent e){
    }

    @Override
    public void onBOMDeletedEvent(BOMDeletedEvent e){
    }

    @Override
    public void onBOMChangedEvent(BOMChangedEvent e){
    }

    /**
     * Project field callbacks follow: characteristics, due date, status, initial status and
     * members.
     */
    @Override
    public void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent e) {
    }

    @Override
    public void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent e) {
    }

    @Override
    public void onProjectStatusChangedEvent(ProjectStatusChangedEvent e) {
    }

    /**
     * The first status has its own callback, apart from later status changes, so a subclass that
     * wants every status a project holds must override both this method and the one above.
     */
    @Override
    public void onProjectInitialStatusEvent(ProjectInitialStatusEvent e) {
    }

    @Override
    public void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent e) {
    }

    @Override
    public void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent e) {
    }

    /**
     * Folder structure callbacks for add, change and delete; folder approval setup changes do not
     * come through here.
     */
    @Override
    public void onFolderAddedEvent(FolderAddedEvent e) {
    }

    @Override
    public void onFolderChangedEvent(FolderChangedEvent e) {
    }

    @Override
    public void onFolderDeletedEvent(FolderDeletedEvent e) {
    }

    /**
     * Manager, sales person, customer and general information changes each arrive through their
     * own method.
     */
    @Override
    public void onProjectManagerChangedEvent(ProjectManagerChangedEvent e) {
    }

    @Override
    public void onSalesPersonChangedEvent(SalesPersonChangedEvent e) {
    }

    @Override
    public void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent e) {
    }

    @Override
    public void onProjectInformationChangedEvent(ProjectInformationChangedEvent e) {
    }

    /**
     * Permission changes are split into user members and group members; handling only one kind
     * leaves the other ignored.
     */
    @Override
    public void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent e) {
    }

    @Override
    public void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent e) {
    }

    /**
     * Relation callbacks: child added or removed and parent added or removed are four separate
     * methods, so overriding one side does nothing for the others.
     */
    @Override
    public void onChildRelationAddedEvent(ChildRelationAddedEvent e) {
    }

    @Override
    public void onChildRelationRemovedEvent(ChildRelationRemovedEvent e) {
    }

    @Override
    public void onParentRelationAddedEvent(ParentRelationAddedEvent e) {
    }

    @Override
    public void onParentRelationRemovedEvent(ParentRelationRemovedEvent e) {
    }

    /**
     * Project lifecycle callbacks for creation, deletion and restore follow.
     */
    @Override
    public void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent e) {
    }

    @Override
    public void onProjectDeletedEvent(ProjectDeletedEvent e) {
    }

    @Override
    public void onProjectRestoredEvent(ProjectRestoredEvent e) {
    }

    /**
     * Task callbacks start here and run through the workflow cancel method.
     */
    @Override
    public void onTaskStatusChangedEvent(TaskStatusChangedEvent e) {
    }

    @Override
    public void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent e) {
    }

    @Override
    public void onTaskChecklistChangedEvent(TaskChecklistChangedEvent e) {
    }

    /**
     * Task creation and deletion each have their own method.
     */
    @Override
    public void onTaskCreatedEvent(TaskCreatedEvent e) {
    }

    @Override
    public void onTaskDateChangedEvent(TaskDateChangedEvent e) {
    }

    @Override
    public void onTaskDeletedEvent(TaskDeletedEvent e) {
    }

    /**
     * Linking and unlinking a document on a task are separate callbacks, as are predecessor,
     * specification, doc-ref and information changes below.
     */
    @Override
    public void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent e) {
    }

    @Override
    public void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent e) {
    }

    @Override
    public void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent e) {
    }

    @Override
    public void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent e) {
    }

    @Override
    public void onTaskDocRefClearedEvent(TaskDocRefClearedEvent e) {
    }

    @Override
    public void onTaskInformationChangedEvent(TaskInformationChangedEvent e) {
    }

    /**
     * Task started and completed arrive through their own methods, apart from the general status
     * change callback above.
     */
    @Override
    public void onTaskStartedEvent(TaskStartedEvent e) {
    }

    @Override
    public void onTaskCompletedEvent(TaskCompletedEvent e) {
    }

    /**
     * Workflow cancel is a separate callback, apart from the task methods above.
     */
    @Override
    public void onWorkflowCanceledEvent(WorkflowCanceledEvent e) {
    }

    /**
     * Rule engine outcomes: success, failure and an executed JS rule action each have their own
     * no-op.
     */
    @Override
    public void onRuleSucceededEvent(RuleSucceededEvent e) {
    }

    @Override
    public void onRuleFailedEvent(RuleFailedEvent e) {
    }

    @Override
    public void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent e) {
    }

    /**
     * Discussion callbacks cover threads started or deleted and messages added or deleted.
     */
    @Override
    public void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent e) {
    }

    @Override
    public void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent e) {
    }

    @Override
    public void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent e) {
    }

    @Override
    public void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent e) {
    }

    /**
     * Document download and upload callbacks; uploading a new version of an existing document has
     * its own method below.
     */
    @Override
    public void onDocumentDownloadedEvent(DocumentDownloadedEvent e) {
    }

    @Override
    public void onDocumentUploadEvent(DocumentUploadEvent e) {
    }

    /**
     * The method says "DocumentVersionUpload" while the event class is DocVersionUploadEvent; an
     * override must use this method name.
     */
    @Override
    public void onDocumentVersionUploadEvent(DocVersionUploadEvent e) {
    }

    /**
     * Inheriting approval setup on a document has its own callback, apart from the document
     * approval setup triple above.
     */
    @Override
    public void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent e) {
    }

    /**
     * Changes to a document's initial due date end the list of no-op callbacks.
     */
    @Override
    public void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent e) {
    }
}
