/*
 * Gives each project-change handler it overrides from EBAllProjectChangedEvents an empty default
 * body, so a watcher in this package can implement it and override only the events it reacts to.
 * Each handler receives one event object, never reads it and returns at once. No state is kept or
 * shared between calls, so the handlers have no required call order and repeated calls change
 * nothing. Events fall into approval, project, document, task, rule-engine, discussion,
 * structured-content and quality-inspection groups, and each event type has its own method rather
 * than a common fallback.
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
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalForwardEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalRevokeEvent;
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
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionParticipantAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionParticipantRemovedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadResolvedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadStartedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadUnResolvedEvent;
import com.dorviza.webcenter.eventbus.event.document.DeleteOlderVersionsEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionPurgeVersionsEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedFromDBEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRevokeViewerLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionShareViewerLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionTextScraperSucceededEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkUpdatedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentsRestoredFromCloudEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentsUploadedToCloudEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveFailureEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.SharedSecureLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.SharedSecureLinkDisabledEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationResolvedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentDocumentVersionAcceptedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentRevertCopyLocalEvent;
import com.dorviza.webcenter.eventbus.event.document.VerificationCodeSentEvent;
import com.dorviza.webcenter.eventbus.event.document.ViewFileAvailableEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.DefaultProjectNotificationsRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectImportedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectModifiedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectNotificationsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.ExecutedJSRuleActionEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleFailedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleSucceededEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskChecklistChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDeletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStartedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangeFailedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowActionEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowCanceledEvent;

/**
 * The interface has no access modifier, so only types in com.dorviza.webcenter.eventbus.watcher
 * can implement or name it; code elsewhere must use EBAllProjectChangedEvents directly. A class
 * that implements this and also another interface supplying a default for the same handler must
 * override that handler itself, or the class does not compile.
 */
interface EBDefaultProjectChangedEvents extends EBAllProjectChangedEvents {
    @Override
    default void onApprovalStartedEvent(ApprovalStartedEvent approvalStartedEvent) {

    }

    /**
     * The ApprovalActionEvent is never read, so even a null argument returns without error.
     */
    @Override
    default void onApprovalActionEvent(ApprovalActionEvent approvalActionEvent) {

    }

    /**
     * Rejection, cycle-finished, stage-finished and stopped approvals each have their own handler;
     * overriding one does not route the others to it, and each keeps its no-op until overridden
     * separately.
     */
    @Override
    default void onApprovalRejectedEvent(ApprovalRejectedEvent approvalRejectedEvent) {

    }

    /**
     * A watcher that treats the end of a cycle and the end of a stage alike must still override
     * both this and the next handler.
     */
    @Override
    default void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent approvalCycleFinishedEvent) {

    }

    @Override
    default void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent approvalStageFinishedEvent) {

    }

    /**
     * Stopping an approval is a separate type from rejection, so overriding
     * onApprovalRejectedEvent leaves this one empty.
     */
    @Override
    default void onApprovalStoppedEvent(ApprovalStoppedEvent approvalStoppedEvent) {

    }

    /**
     * The setup handlers come in changed, due-date-changed and cleared triples for documents, next
     * versions, folders and projects, twelve methods in all; a watcher tracking setup edits at one
     * level overrides its three and leaves the other nine as no-ops.
     */
    @Override
    default void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent documentApprovalSetupChangedEvent) {

    }

    /**
     * A due-date edit on a document setup reaches this method, not the general setup-changed
     * handler above, so overriding only that one misses these events.
     */
    @Override
    default void onDocumentApprovalSetupDueDateChangedEvent(DocumentApprovalSetupDueDateChangedEvent documentApprovalSetupDueDateChangedEvent) {

    }

    /**
     * Clearing a document setup is its own event; the default drops it just as it drops the change
     * events.
     */
    @Override
    default void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent documentApprovalSetupClearedEvent) {

    }

    /**
     * The next-version triple starts here and mirrors the document triple above; the two are
     * separate handlers.
     */
    @Override
    default void onNextVersionApprovalSetupChangedEvent(NextVersionApprovalSetupChangedEvent nextVersionApprovalSetupChangedEvent) {

    }

    @Override
    default void onNextVersionApprovalSetupDueDateChangedEvent(NextVersionApprovalSetupDueDateChangedEvent nextVersionApprovalSetupDueDateChangedEvent) {

    }

    /**
     * Clearing a next-version setup is dropped here even if the document-level clear handler is
     * overridden.
     */
    @Override
    default void onNextVersionApprovalSetupClearedEvent(NextVersionApprovalSetupClearedEvent nextVersionApprovalSetupClearedEvent) {

    }

    /**
     * The folder triple starts here; each of its three handlers must be overridden on its own.
     */
    @Override
    default void onFolderApprovalSetupChangedEvent(FolderApprovalSetupChangedEvent folderApprovalSetupChangedEvent) {

    }

    @Override
    default void onFolderApprovalSetupDueDateChangedEvent(FolderApprovalSetupDueDateChangedEvent folderApprovalSetupDueDateChangedEvent) {

    }

    @Override
    default void onFolderApprovalSetupClearedEvent(FolderApprovalSetupClearedEvent folderApprovalSetupClearedEvent) {

    }

    /**
     * The project-level triple starts here and is the last of the four setup levels.
     */
    @Override
    default void onProjectApprovalSetupChangedEvent(ProjectApprovalSetupChangedEvent projectApprovalSetupChangedEvent) {

    }

    @Override
    default void onProjectApprovalSetupDueDateChangedEvent(ProjectApprovalSetupDueDateChangedEvent projectApprovalSetupDueDateChangedEvent) {

    }

    @Override
    default void onProjectApprovalSetupClearedEvent(ProjectApprovalSetupClearedEvent projectApprovalSetupClearedEvent) {

    }

    @Override
    default void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent approvalDueDateChangedEvent) {

    }

    /**
     * ProjectAttributeChangedEvent and ProjectAttributeChangedByImportEvent go to two separate
     * handlers; both are dropped by default, so a watcher that must see every attribute change
     * overrides both.
     */
    @Override
    default void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent projectAttributeChangedEvent) {

    }

    @Override
    default void onProjectAttributeChangeByImportEvent(ProjectAttributeChangedByImportEvent projectAttributeChangedByImportEvent) {

    }

    /**
     * This handler and its document and task counterparts further down are each ignored by default
     * and must be overridden one by one.
     */
    @Override
    default void onProjectDocRefClearedEvent(ProjectDocRefClearedEvent projectDocRefClearedEvent) {

    }

    /**
     * Attribute-category changes form another direct and ByImport pair, separate from the
     * attribute-value pair above.
     */
    @Override
    default void onProjectAttributeCategoryChangedEvent(ProjectAttributeCategoryChangedEvent projectAttributeCategoryChangedEvent) {

    }

    @Override
    default void onProjectAttributeCategoryChangedByImportEvent(ProjectAttributeCategoryChangedByImportEvent projectAttributeCategoryChangedByImportEvent) {

    }

    /**
     * DocumentRemovedEvent, DocVersionRemovedEvent, DocVersionRemovedFromDBEvent and
     * DocVersionPurgeVersionsEvent each reach their own no-op; DeleteOlderVersionsEvent further
     * down has another handler.
     */
    @Override
    default void onDocumentRemovedEvent(DocumentRemovedEvent documentRemovedEvent) {

    }

    @Override
    default void onDocVersionRemovedEvent(DocVersionRemovedEvent docVersionRemovedEvent) {

    }

    /**
     * Overriding onDocVersionRemovedEvent does not cover this handler; it keeps doing nothing
     * until overridden itself.
     */
    @Override
    default void onDocVersionRemovedFromDBEvent(DocVersionRemovedFromDBEvent docVersionRemovedFromDBEvent) {

    }

    @Override
    default void onDocVersionPurgeVersionsEvent(DocVersionPurgeVersionsEvent docVersionPurgeVersionsEvent) {

    }

    @Override
    default void onDocVersionTextScraperSucceeded(DocVersionTextScraperSucceededEvent docVersionTextScraperSucceededEvent) {

    }

    @Override
    default void onViewFileAvailable(ViewFileAvailableEvent viewFileAvailableEvent) {

    }

    /**
     * A document move reaches only this handler; nothing here forwards it to the folder or removal
     * handlers.
     */
    @Override
    default void onDocumentMovedEvent(DocumentMovedEvent documentMovedEvent) {

    }

    @Override
    default void onDocumentInfoChangedEvent(DocumentInfoChangedEvent documentInfoChangedEvent) {

    }

    /**
     * The document attribute, category and characteristics handlers below form direct and ByImport
     * sets like their project counterparts, each empty.
     */
    @Override
    default void onDocumentAttributeCategoryChangedEvent(DocumentAttributeCategoryChangedEvent documentAttributeCategoryChangedEvent) {

    }

    /**
     * The method name uses the singular Attribute while the parameter type is
     * DocumentAttributesChangedEvent; both the exact name and the parameter type must match in an
     * override.
     */
    @Override
    default void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent documentAttributesChangedEvent) {

    }

    @Override
    default void onDocumentAttributeChangedByImportEvent(DocumentAttributesChangedByImportEvent documentAttributesChangedByImportEvent) {

    }

    /**
     * This is the document counterpart of onProjectDocRefClearedEvent; the two are not linked
     * here.
     */
    @Override
    default void onDocumentDocRefClearedEvent(DocumentDocRefClearedEvent documentDocRefClearedEvent) {

    }

    @Override
    default void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent documentCharacteristicsChangedEvent) {

    }

    @Override
    default void onDocumentCharacteristicsChangedByImportEvent(DocumentCharacteristicsChangedByImportEvent documentCharacteristicsChangedByImportEvent) {

    }

    /**
     * BOM added, deleted and changed are three separate handlers with no shared fallback; a
     * watcher that must see each BOM change overrides all three.
     */
    @Override
    default void onBOMAddedEvent(BOMAddedEvent bomAddedEvent) {

    }

    @Override
    default void onBOMDeletedEvent(BOMDeletedEvent bomDeletedEvent) {

    }

    @Override
    default void onBOMChangedEvent(BOMChangedEvent bomChangedEvent) {

    }

    /**
     * Several project fields below come in a direct and ByImport pair, each with its own no-op:
     * characteristics, due date, status, manager, sales person, customer and information.
     */
    @Override
    default void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent projectCharacteristicsChangedEvent) {

    }

    @Override
    default void onProjectCharacteristicsChangedByImportEvent(ProjectCharacteristicsChangedByImportEvent projectCharacteristicsChangedByImportEvent) {

    }

    /**
     * A watcher reacting to due-date moves overrides this and the ByImport handler next to it to
     * catch both sources.
     */
    @Override
    default void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent projectDueDateChangedEvent) {

    }

    @Override
    default void onProjectDueDateChangedByImportEvent(ProjectDueDateChangedByImportEvent projectDueDateChangedByImportEvent) {

    }

    /**
     * Status changes have no payload check here; the event object is accepted and dropped whatever
     * its contents.
     */
    @Override
    default void onProjectStatusChangedEvent(ProjectStatusChangedEvent projectStatusChangedEvent) {

    }

    @Override
    default void onProjectStatusChangedByImportEvent(ProjectStatusChangedByImportEvent projectStatusChangedByImportEvent) {

    }

    /**
     * Member removal has only a direct handler, while invitation, in the next two methods, has
     * both a direct and a ByImport handler.
     */
    @Override
    default void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent projectMemberRemovedEvent) {

    }

    @Override
    default void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent projectMemberInvitedEvent) {

    }

    @Override
    default void onProjectMemberInvitedByImportEvent(ProjectMemberInvitedByImportEvent projectMemberInvitedByImportEvent) {

    }

    /**
     * Folder added, changed and deleted are three independent handlers, separate from the folder
     * approval-setup triple above.
     */
    @Override
    default void onFolderAddedEvent(FolderAddedEvent folderAddedEvent) {

    }

    @Override
    default void onFolderChangedEvent(FolderChangedEvent folderChangedEvent) {

    }

    @Override
    default void onFolderDeletedEvent(FolderDeletedEvent folderDeletedEvent) {

    }

    /**
     * Manager, sales person and customer changes each form a direct and ByImport pair, six empty
     * handlers in all.
     */
    @Override
    default void onProjectManagerChangedEvent(ProjectManagerChangedEvent projectManagerChangedEvent) {

    }

    @Override
    default void onProjectManagerChangedByImportEvent(ProjectManagerChangedByImportEvent projectManagerChangedByImportEvent) {

    }

    @Override
    default void onSalesPersonChangedEvent(SalesPersonChangedEvent salesPersonChangedEvent) {

    }

    @Override
    default void onSalesPersonChangedByImportEvent(SalesPersonChangedByImportEvent salesPersonChangedByImportEvent) {

    }

    @Override
    default void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent projectCustomerChangedEvent) {

    }

    @Override
    default void onProjectCustomerChangedByImportEvent(ProjectCustomerChangedByImportEvent projectCustomerChangedByImportEvent) {

    }

    /**
     * Information changes close the run of paired project-field handlers.
     */
    @Override
    default void onProjectInformationChangedEvent(ProjectInformationChangedEvent projectInformationChangedEvent) {

    }

    @Override
    default void onProjectInformationChangedByImportEvent(ProjectInformationChangedByImportEvent projectInformationChangedByImportEvent) {

    }

    /**
     * User-member permission changes have one handler, while group members have a direct and a
     * ByImport handler; the default ignores all three.
     */
    @Override
    default void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent userMemberPermissionsChangedEvent) {

    }

    @Override
    default void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent groupMemberPermissionsChangedEvent) {

    }

    @Override
    default void onGroupMemberPermissionsChangedByImportEvent(GroupMemberPermissionsChangedByImportEvent groupMemberPermissionsChangedByImportEvent) {

    }

    /**
     * Child and parent relation additions and removals are four distinct handlers; overriding the
     * child pair does not cover the parent pair.
     */
    @Override
    default void onChildRelationAddedEvent(ChildRelationAddedEvent childRelationAddedEvent) {

    }

    @Override
    default void onChildRelationRemovedEvent(ChildRelationRemovedEvent childRelationRemovedEvent) {

    }

    @Override
    default void onParentRelationAddedEvent(ParentRelationAddedEvent parentRelationAddedEvent) {

    }

    @Override
    default void onParentRelationRemovedEvent(ParentRelationRemovedEvent parentRelationRemovedEvent) {

    }

    /**
     * Deletion, import and restore of a project each end in the same empty body; nothing here
     * tells them apart or reacts to them.
     */
    @Override
    default void onProjectDeletedEvent(ProjectDeletedEvent projectDeletedEvent) {

    }

    @Override
    default void onProjectImportedEvent(ProjectImportedEvent projectImportedEvent) {

    }

    @Override
    default void onProjectRestoredEvent(ProjectRestoredEvent projectRestoredEvent) {

    }

    /**
     * Task handlers follow: status change, creation, date change, document link and unlink,
     * predecessors, specification and information each have a ByImport twin, while status-change
     * failure, assignment, checklist, deletion, doc-ref clearing, start and completion have a
     * single handler.
     */
    @Override
    default void onTaskStatusChangedEvent(TaskStatusChangedEvent taskStatusChangedEvent) {

    }

    @Override
    default void onTaskStatusChangedByImportEvent(TaskStatusChangedByImportEvent taskStatusChangedByImportEvent) {

    }

    /**
     * A failed status change goes to its own handler, so it is dropped here even in a watcher that
     * overrides onTaskStatusChangedEvent.
     */
    @Override
    default void onTaskStatusChangeFailedEvent(TaskStatusChangeFailedEvent taskStatusChangeFailedEvent) {

    }

    @Override
    default void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent taskAssignmentChangedEvent) {

    }

    @Override
    default void onTaskChecklistChangedEvent(TaskChecklistChangedEvent taskChecklistChangedEvent) {

    }

    /**
     * Creation has a direct and a ByImport handler; a watcher that must see every new task
     * overrides both.
     */
    @Override
    default void onTaskCreatedEvent(TaskCreatedEvent taskCreatedEvent) {

    }

    @Override
    default void onTaskCreatedByImportEvent(TaskCreatedByImportEvent taskCreatedByImportEvent) {

    }

    @Override
    default void onTaskDateChangedEvent(TaskDateChangedEvent taskDateChangedEvent) {

    }

    @Override
    default void onTaskDateChangedByImportEvent(TaskDateChangedByImportEvent taskDateChangedByImportEvent) {

    }

    /**
     * Task deletion has no ByImport twin, unlike creation.
     */
    @Override
    default void onTaskDeletedEvent(TaskDeletedEvent taskDeletedEvent) {

    }

    /**
     * Linking and unlinking a document to a task are four handlers, direct and ByImport for each
     * direction.
     */
    @Override
    default void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent taskDocumentLinkedEvent) {

    }

    @Override
    default void onTaskDocumentLinkedByImportEvent(TaskDocumentLinkedByImportEvent taskDocumentLinkedByImportEvent) {

    }

    @Override
    default void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent taskDocumentUnlinkedEvent) {

    }

    @Override
    default void onTaskDocumentUnlinkedByImportEvent(TaskDocumentUnlinkedByImportEvent taskDocumentUnlinkedByImportEvent) {

    }

    /**
     * Predecessor changes form another direct and ByImport pair, separate from the date-change
     * pair above.
     */
    @Override
    default void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent taskPredecessorsChangedEvent) {

    }

    @Override
    default void onTaskPredecessorsChangedByImportEvent(TaskPredecessorsChangedByImportEvent taskPredecessorsChangedByImportEvent) {

    }

    @Override
    default void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent taskSpecificationChangedEvent) {

    }

    @Override
    default void onTaskSpecificationChangedByImportEvent(TaskSpecificationChangedByImportEvent taskSpecificationChangedByImportEvent) {

    }

    /**
     * The task counterpart of the project and document doc-ref handlers; it is separate from both.
     */
    @Override
    default void onTaskDocRefClearedEvent(TaskDocRefClearedEvent taskDocRefClearedEvent) {

    }

    @Override
    default void onTaskInformationChangedEvent(TaskInformationChangedEvent taskInformationChangedEvent) {

    }

    @Override
    default void onTaskInformationChangedByImportEvent(TaskInformationChangedByImportEvent taskInformationChangedByImportEvent) {

    }

    /**
     * Start and completion each reach their own empty handler rather than the status-change
     * handler.
     */
    @Override
    default void onTaskStartedEvent(TaskStartedEvent taskStartedEvent) {

    }

    @Override
    default void onTaskCompletedEvent(TaskCompletedEvent taskCompletedEvent) {

    }

    /**
     * Workflow cancel and action events close the task group; both are no-ops.
     */
    @Override
    default void onWorkflowCanceledEvent(WorkflowCanceledEvent workflowCanceledEvent) {

    }

    @Override
    default void onWorkflowActionEvent(WorkflowActionEvent workflowActionEvent) {

    }

    /**
     * Rule success, rule failure and executed JS rule actions each reach an empty handler, so a
     * watcher that reports only failures overrides onRuleFailedEvent alone.
     */
    @Override
    default void onRuleSucceededEvent(RuleSucceededEvent ruleSucceededEvent) {

    }

    @Override
    default void onRuleFailedEvent(RuleFailedEvent ruleFailedEvent) {

    }

    @Override
    default void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent executedJSRuleActionEvent) {

    }

    /**
     * Eight discussion handlers follow, covering thread start, deletion, resolve and unresolve,
     * participant add and remove, and message add and delete; all default to doing nothing.
     */
    @Override
    default void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent discussionThreadStartedEvent) {

    }

    @Override
    default void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent discussionThreadDeletedEvent) {

    }

    @Override
    default void onDiscussionParticipantAddedEvent(DiscussionParticipantAddedEvent discussionParticipantAddedEvent) {

    }

    @Override
    default void onDiscussionParticipantRemovedEvent(DiscussionParticipantRemovedEvent discussionParticipantRemovedEvent) {

    }

    /**
     * Message add and delete are separate from thread start and delete, so overriding the thread
     * handlers misses message events.
     */
    @Override
    default void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent discussionMessageAddedEvent) {

    }

    @Override
    default void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent discussionMessageDeletedEvent) {

    }

    /**
     * Resolve and unresolve are separate handlers; overriding one leaves the other empty.
     */
    @Override
    default void onDiscussionThreadResolvedEvent(DiscussionThreadResolvedEvent discussionThreadResolvedEvent) {

    }

    @Override
    default void onDiscussionThreadUnResolvedEvent(DiscussionThreadUnResolvedEvent discussionThreadUnResolvedEvent) {

    }

    /**
     * Download, secure-link create and disable, and verification-code events each get an empty
     * body.
     */
    @Override
    default void onDocumentDownloadedEvent(DocumentDownloadedEvent documentDownloadedEvent) {

    }

    @Override
    default void onSharedSecureLinkCreatedEvent(SharedSecureLinkCreatedEvent sharedSecureLinkCreatedEvent) {

    }

    @Override
    default void onSharedSecureLinkDisabledEvent(SharedSecureLinkDisabledEvent sharedSecureLinkDisabledEvent) {

    }

    @Override
    default void onVerificationCodeSentEvent(VerificationCodeSentEvent verificationCodeSentEvent) {

    }

    /**
     * Perspective created, downloaded and failure events are three handlers; a watcher that must
     * see failures overrides onPerspectiveFailureEvent.
     */
    @Override
    default void onPerspectiveCreatedEvent(PerspectiveCreatedEvent perspectiveCreatedEvent) {

    }

    @Override
    default void onPerspectiveDownloadedEvent(PerspectiveDownloadedEvent perspectiveDownloadedEvent) {

    }

    @Override
    default void onPerspectiveFailureEvent(PerspectiveFailureEvent perspectiveFailureEvent) {

    }

    /**
     * Document upload and version upload use different handlers, this one and
     * onDocumentVersionUploadEvent below, whose name differs from its parameter type
     * DocVersionUploadEvent.
     */
    @Override
    default void onDocumentUploadEvent(DocumentUploadEvent documentUploadEvent) {

    }

    @Override
    default void onDocumentLinkEvent(DocumentLinkEvent documentLinkEvent) {

    }

    /**
     * A link update is a separate event from creating a link; each handler is empty.
     */
    @Override
    default void onDocumentLinkUpdatedEvent(DocumentLinkUpdatedEvent documentLinkUpdatedEvent) {

    }

    @Override
    default void onDocumentVersionUploadEvent(DocVersionUploadEvent docVersionUploadEvent) {

    }

    /**
     * Upload to and restore from the cloud are two handlers, neither tied to the local upload
     * handlers above.
     */
    @Override
    default void onDocumentsUploadedToCloudEvent(DocumentsUploadedToCloudEvent documentsUploadedToCloudEvent) {

    }

    @Override
    default void onDocumentsRestoredFromCloudEvent(DocumentsRestoredFromCloudEvent documentsRestoredFromCloudEvent) {

    }

    /**
     * These two document-level approval handlers sit apart from the setup triples above and are
     * ignored by default.
     */
    @Override
    default void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent docInheritApprovalSetupEvent) {

    }

    @Override
    default void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent docInitialDueDateChangedEvent) {

    }

    /**
     * This handler is separate from the version purge and removal handlers above; overriding those
     * leaves it empty.
     */
    @Override
    default void onDeleteOlderVersionsEvent(DeleteOlderVersionsEvent deleteOlderVersionsEvent) {

    }

    /**
     * Notification settings have four handlers, a direct and a ByImport form for changes and for
     * restoring defaults; each ignores its argument.
     */
    @Override
    default void onProjectNotificationsChangedEvent(ProjectNotificationsChangedEvent projectNotificationsChangedEvent) {

    }

    @Override
    default void onProjectNotificationsChangedByImportEvent(ProjectNotificationsChangedEvent projectNotificationsChangedByImportEvent) {

    }

    @Override
    default void onDefaultProjectNotificationsRestoredEvent(DefaultProjectNotificationsRestoredEvent defaultProjectNotificationsRestoredEvent) {

    }

    @Override
    default void onDefaultProjectNotificationsRestoredByImportEvent(DefaultProjectNotificationsRestoredEvent defaultProjectNotificationsRestoredByImportEvent) {

    }

    /**
     * The method names say Delete, Forward and Revoke while the parameter types are
     * DocVersionRevokeViewerLinkEvent, DocumentApprovalForwardEvent and
     * DocumentApprovalRevokeEvent; an override must match each method name as written here, not
     * the event name.
     */
    @Override
    default void onDocShareViewerLinkEvent(DocVersionShareViewerLinkEvent docVersionShareViewerLinkEvent) {

    }

    @Override
    default void onDocDeleteViewerLinkEvent(DocVersionRevokeViewerLinkEvent docVersionRevokeViewerLinkEvent) {

    }

    @Override
    default void onDocForwardApprovalLinkEvent(DocumentApprovalForwardEvent documentApprovalForwardEvent) {

    }

    @Override
    default void onDocRevokeApprovalLinkEvent(DocumentApprovalRevokeEvent documentApprovalRevokeEvent) {

    }

    /**
     * ProjectModifiedEvent has a single handler, distinct from every field-specific project
     * handler above.
     */
    @Override
    default void onProjectModifiedEvent(ProjectModifiedEvent projectModifiedEvent) {

    }

    /**
     * Seven structured-content annotation handlers follow for annotation add, change and delete,
     * reply add, change and delete, and resolve, then handlers for version acceptance and
     * local-copy revert.
     */
    @Override
    default void onStructuredContentAnnotationAddedEvent(StructuredContentAnnotationAddedEvent structuredContentAnnotationAddedEvent) {

    }

    @Override
    default void onStructuredContentAnnotationChangedEvent(StructuredContentAnnotationChangedEvent structuredContentAnnotationChangedEvent) {

    }

    @Override
    default void onStructuredContentAnnotationDeletedEvent(StructuredContentAnnotationDeletedEvent structuredContentAnnotationDeletedEvent) {

    }

    /**
     * Replies have their own add, change and delete handlers, so overriding the annotation
     * handlers above does not cover them.
     */
    @Override
    default void onStructuredContentAnnotationReplyAddedEvent(StructuredContentAnnotationReplyAddedEvent structuredContentAnnotationReplyAddedEvent) {

    }

    @Override
    default void onStructuredContentAnnotationReplyChangedEvent(StructuredContentAnnotationReplyChangedEvent structuredContentAnnotationReplyChangedEvent) {

    }

    @Override
    default void onStructuredContentAnnotationReplyDeletedEvent(StructuredContentAnnotationReplyDeletedEvent structuredContentAnnotationReplyDeletedEvent) {

    }

    @Override
    default void onStructuredContentAnnotationResolvedEvent(StructuredContentAnnotationResolvedEvent structuredContentAnnotationResolvedEvent) {

    }

    /**
     * Version acceptance and local-copy revert are separate from the annotation handlers and both
     * empty.
     */
    @Override
    default void onStructuredContentDocumentVersionAcceptedEvent(StructuredContentDocumentVersionAcceptedEvent structuredContentDocumentVersionAcceptedEvent) {

    }

    @Override
    default void onStructuredContentRevertCopyLocalEvent(StructuredContentRevertCopyLocalEvent structuredContentRevertCopyLocalEvent) {

    }

    /**
     * Quality-inspection reviews have add, change and delete handlers, each empty.
     */
    @Override
    default void onQualityInspectionUserReviewAddedEvent(QualityInspectionUserReviewAddedEvent qualityInspectionUserReviewAddedEvent) {

    }

    @Override
    default void onQualityInspectionUserReviewChangedEvent(QualityInspectionUserReviewChangedEvent qualityInspectionUserReviewChangedEvent) {

    }

    /**
     * If a new abstract handler is added to EBAllProjectChangedEvents, classes implementing this
     * interface stop compiling until a matching empty default is added here.
     */
    @Override
    default void onQualityInspectionUserReviewDeletedEvent(QualityInspectionUserReviewDeletedEvent qualityInspectionUserReviewDeletedEvent) {

    }
}
