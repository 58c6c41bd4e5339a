/*
 * Declares a package-private set of callbacks, on top of EventBusWatcher, for a long list of event
 * types covering approvals, documents and their versions, project data, tasks, workflows, rules,
 * discussions, shared links, structured content and quality inspection. A caller hands an event
 * object to the method for its type. Every method returns void, so any effect has to come from the
 * implementation itself. No method has a default body, so a concrete implementing class must
 * define all of them, even for events it ignores. Adding a method here stops each such class from
 * compiling until it defines the new method too.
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
 * Package-private, so only types in the watcher package can implement or refer to it. Many
 * notifications come in pairs: a plain method and a ByImport method that takes a distinct event
 * type, which lets an implementation treat imported changes apart from others without inspecting
 * the event's contents.
 */
interface EBAllProjectChangedEvents extends EventBusWatcher {

    /**
     * The approval-run callbacks take seven separate event types: started, action, rejected, due
     * date changed, cycle finished, stage finished and stopped. A handler for one step needs no
     * type checks, but logic common to several steps has to be called from each method that needs
     * it.
     */
    void onApprovalStartedEvent(ApprovalStartedEvent evt);
    void onApprovalActionEvent(ApprovalActionEvent actionEvent);
    void onApprovalRejectedEvent(ApprovalRejectedEvent rejEvent);
    /**
     * The method name says DueDateChange while its parameter type is ApprovalDueDateChangedEvent,
     * so search by the method name as declared here, not the type name, when looking for
     * implementations.
     */
    void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent dueDateEvent);
    void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent cycleEvt);
    void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent stageEvt);
    void onApprovalStoppedEvent(ApprovalStoppedEvent stopEvt);

    /**
     * Approval setup callbacks repeat across four levels: document, next version, folder and
     * project. Each level has the same Changed, DueDateChanged and Cleared trio, each with its own
     * type, so a change to how one level is handled usually has counterparts in the other three
     * levels' methods.
     */
    void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent docAppSetup);
    void onDocumentApprovalSetupDueDateChangedEvent(DocumentApprovalSetupDueDateChangedEvent docAppdue);
    void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent docAppRemove);
    /**
     * These three next-version setup methods mirror the document-level trio above but take their
     * own NextVersion event types. An object of one kind is never passed to a method declared for
     * the other.
     */
    void onNextVersionApprovalSetupChangedEvent(NextVersionApprovalSetupChangedEvent appSetup);
    void onNextVersionApprovalSetupDueDateChangedEvent(NextVersionApprovalSetupDueDateChangedEvent appDueDate);
    void onNextVersionApprovalSetupClearedEvent(NextVersionApprovalSetupClearedEvent appRemove);
    /**
     * The folder-level setup trio follows the same Changed, DueDateChanged and Cleared shape with
     * Folder event types.
     */
    void onFolderApprovalSetupChangedEvent(FolderApprovalSetupChangedEvent fld);
    void onFolderApprovalSetupDueDateChangedEvent(FolderApprovalSetupDueDateChangedEvent duedate);
    void onFolderApprovalSetupClearedEvent(FolderApprovalSetupClearedEvent fldRemove);
    /**
     * The project-level setup trio completes the four approval-setup levels.
     */
    void onProjectApprovalSetupChangedEvent(ProjectApprovalSetupChangedEvent projSet);
    void onProjectApprovalSetupDueDateChangedEvent(ProjectApprovalSetupDueDateChangedEvent projSetDue);
    void onProjectApprovalSetupClearedEvent(ProjectApprovalSetupClearedEvent projSetRem);
    /**
     * The project attribute change is the first plain/ByImport pair. Each method declares its own
     * parameter type, so code that should react the same way to both has to be reached from both
     * methods.
     */
    void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent projAttrChanged);
    void onProjectAttributeChangeByImportEvent(ProjectAttributeChangedByImportEvent projAttrImpChg);

    /**
     * DocRefCleared callbacks exist for projects here, for documents further down and for tasks
     * near the end. Each takes its own event type, so clearing a reference at one level is
     * reported through that level's method only.
     */
    void onProjectDocRefClearedEvent(ProjectDocRefClearedEvent prjDocRemEvt);
    /**
     * Attribute category changes have a plain and a ByImport form for projects. The document-level
     * category callback below has only a plain form.
     */
    void onProjectAttributeCategoryChangedEvent(ProjectAttributeCategoryChangedEvent  projAttrCatChanged);
    void onProjectAttributeCategoryChangedByImportEvent(ProjectAttributeCategoryChangedByImportEvent projAttrCatImp);
    /**
     * Removal is split into five callbacks with separate types: deleting older versions, removing
     * a document, removing a version, removing a version from the database and purging versions.
     * An implementation that tracks document or version state may need handling in each of them.
     */
    void onDeleteOlderVersionsEvent(DeleteOlderVersionsEvent delOlderVersionevt);
    void onDocumentRemovedEvent(DocumentRemovedEvent docRemEvt);
    void onDocVersionRemovedEvent(DocVersionRemovedEvent docVerRem);
    void onDocVersionRemovedFromDBEvent(DocVersionRemovedFromDBEvent docVerRemDB);
    void onDocVersionPurgeVersionsEvent(DocVersionPurgeVersionsEvent docPurgeEvt);

    /**
     * A final modifier on a parameter of an interface method is not part of the signature.
     * Implementations may declare the same parameter with or without final, and the same holds for
     * every other final parameter in this interface.
     */
    void onDocVersionTextScraperSucceeded(final DocVersionTextScraperSucceededEvent textScraperEvt);
    void onViewFileAvailable(final ViewFileAvailableEvent textScraperEvt);

    /**
     * Moving a document and changing its info are separate callbacks, and neither has a ByImport
     * variant.
     */
    void onDocumentMovedEvent(DocumentMovedEvent docMvdEvt);
    void onDocumentInfoChangedEvent(DocumentInfoChangedEvent docInfoCgEvt);

    /**
     * The category change has only a plain form. The attribute change has both a plain and a
     * ByImport form, and its method name is singular while the event types are
     * DocumentAttributesChangedEvent and DocumentAttributesChangedByImportEvent.
     */
    void onDocumentAttributeCategoryChangedEvent(DocumentAttributeCategoryChangedEvent docAttrCatCg);
    void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent  docAttrChge);
    void onDocumentAttributeChangedByImportEvent(DocumentAttributesChangedByImportEvent docAttrChgImpEv);

    void onDocumentDocRefClearedEvent(DocumentDocRefClearedEvent docRefRem);

    /**
     * Document characteristics follow the plain/ByImport pattern. The three BOM callbacks after
     * them (added, deleted, changed) have no import variant.
     */
    void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent docChrChgEvt);
    void onDocumentCharacteristicsChangedByImportEvent(DocumentCharacteristicsChangedByImportEvent docChrImpEvt);
    void onBOMAddedEvent(BOMAddedEvent bomAddedEvent);
    void onBOMDeletedEvent(BOMDeletedEvent bomDeletedEvent);
    void onBOMChangedEvent(BOMChangedEvent bomChangedEvent);

    /**
     * The project-field callbacks pair plain and ByImport forms for characteristics, due date,
     * status, manager and sales person, each with its own type. Member removal has only a plain
     * form.
     */
    void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent prjChrChgEvt);
    void onProjectCharacteristicsChangedByImportEvent(ProjectCharacteristicsChangedByImportEvent prjChrImpEvt);
    void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent prjDueEvt);
    void onProjectDueDateChangedByImportEvent(ProjectDueDateChangedByImportEvent prjDueEvt);
    void onProjectStatusChangedEvent(ProjectStatusChangedEvent prjStsCgEvt);
    void onProjectStatusChangedByImportEvent(ProjectStatusChangedByImportEvent prjStsImpEvt);
    void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent prjMemRemEvt);
    /**
     * A member invitation has both a plain and a ByImport form, unlike the member removal above
     * it.
     */
    void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent prjMemAddEvt);
    void onProjectMemberInvitedByImportEvent(ProjectMemberInvitedByImportEvent prjMemInvEvt);
    /**
     * Folder add, change and delete callbacks take separate types and have no import variants.
     */
    void onFolderAddedEvent(FolderAddedEvent fldrAddEvt);
    void onFolderChangedEvent(FolderChangedEvent fldrChgEvt);
    void onFolderDeletedEvent(FolderDeletedEvent fldrDelEvt);
    void onProjectManagerChangedEvent(ProjectManagerChangedEvent prjMgrChgEevt);
    void onProjectManagerChangedByImportEvent(ProjectManagerChangedByImportEvent prjMgrChgImpEevt);
    void onSalesPersonChangedEvent(SalesPersonChangedEvent salePsnChgEvt);
    void onSalesPersonChangedByImportEvent(SalesPersonChangedByImportEvent salePsnChgImpEvt);

    /**
     * Customer and information changes on a project each come in a plain and a ByImport form.
     */
    void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent prjCustChgevt);
    void onProjectCustomerChangedByImportEvent(ProjectCustomerChangedByImportEvent prjCustImpevt);

    void onProjectInformationChangedEvent(ProjectInformationChangedEvent prjInfChgEvt);
    void onProjectInformationChangedByImportEvent(ProjectInformationChangedByImportEvent prjInfChgImpEvt);
    /**
     * User member permission changes have only a plain callback. Group member permission changes
     * also have a ByImport callback with its own type.
     */
    void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent userMemChgEvt);
    void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent grpMemChgEvt);
    void onGroupMemberPermissionsChangedByImportEvent(GroupMemberPermissionsChangedByImportEvent grpMemChgImpEvt);
    /**
     * Relations have four callbacks with distinct types: a child relation added or removed, and a
     * parent relation added or removed. Each is handled on its own.
     */
    void onChildRelationAddedEvent(ChildRelationAddedEvent rel);
    void onChildRelationRemovedEvent(ChildRelationRemovedEvent rel);
    void onParentRelationAddedEvent(ParentRelationAddedEvent rel);
    void onParentRelationRemovedEvent(ParentRelationRemovedEvent rel);
    /**
     * Project deletion, import and restore are single callbacks with no ByImport variants; the
     * import is a callback of its own here.
     */
    void onProjectDeletedEvent(ProjectDeletedEvent evt);
    void onProjectImportedEvent(ProjectImportedEvent evt);
    void onProjectRestoredEvent(final ProjectRestoredEvent evt);
    /**
     * A task status change has three callbacks: plain, ByImport, and a separate failed-change
     * type. An implementation that tracks task state must decide how each one affects it.
     */
    void onTaskStatusChangedEvent(TaskStatusChangedEvent evt);
    void onTaskStatusChangedByImportEvent(TaskStatusChangedByImportEvent evt);
    void onTaskStatusChangeFailedEvent(TaskStatusChangeFailedEvent evt);
    /**
     * Assignment and checklist changes, deletion, start and completion have only plain callbacks.
     * Creation, dates, document link and unlink, predecessors, specification and information each
     * also have a ByImport callback.
     */
    void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent evt);
    void onTaskChecklistChangedEvent(TaskChecklistChangedEvent evt);
    void onTaskCreatedEvent(TaskCreatedEvent evt);
    void onTaskCreatedByImportEvent(TaskCreatedByImportEvent evt);
    void onTaskDateChangedEvent(TaskDateChangedEvent evt);
    void onTaskDateChangedByImportEvent(TaskDateChangedByImportEvent evt);
    void onTaskDeletedEvent(TaskDeletedEvent evt);
    void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent evt);
    void onTaskDocumentLinkedByImportEvent(TaskDocumentLinkedByImportEvent evt);
    void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent evt);
    void onTaskDocumentUnlinkedByImportEvent(TaskDocumentUnlinkedByImportEvent evt);
    void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent evt);
    void onTaskPredecessorsChangedByImportEvent(TaskPredecessorsChangedByImportEvent evt);
    void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent evt);
    void onTaskSpecificationChangedByImportEvent(TaskSpecificationChangedByImportEvent evt);
    /**
     * Clearing a task's DocRefCleared reference is the task-level counterpart of the project and
     * document callbacks declared earlier.
     */
    void onTaskDocRefClearedEvent(TaskDocRefClearedEvent taskRemEvt);
    void onTaskInformationChangedEvent(TaskInformationChangedEvent evt);
    void onTaskInformationChangedByImportEvent(TaskInformationChangedByImportEvent evt);
    void onTaskStartedEvent(TaskStartedEvent evt);
    void onTaskCompletedEvent(TaskCompletedEvent evt);
    /**
     * Workflow cancellation and workflow actions take separate event types from the task callbacks
     * above.
     */
    void onWorkflowCanceledEvent(WorkflowCanceledEvent evt);
    void onWorkflowActionEvent(WorkflowActionEvent evt);
    /**
     * Rule outcomes are reported as success or failure. Execution of a JS rule action has its own
     * type, so it arrives through a method other than the success or failure one.
     */
    void onRuleSucceededEvent(RuleSucceededEvent ruleSucEvt);
    void onRuleFailedEvent(RuleFailedEvent ruleFldEvt);
    void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent evt);
    /**
     * Discussion callbacks cover a thread being started, deleted, resolved and unresolved,
     * participants being added and removed, and messages being added and deleted, each with its
     * own type.
     */
    void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent evt);
    void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent evt);
    void onDiscussionParticipantAddedEvent(DiscussionParticipantAddedEvent evt);
    void onDiscussionParticipantRemovedEvent(DiscussionParticipantRemovedEvent evt);
    void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent evt);
    void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent evt);
    void onDiscussionThreadResolvedEvent(DiscussionThreadResolvedEvent evt);
    void onDiscussionThreadUnResolvedEvent(DiscussionThreadUnResolvedEvent evt);
    /**
     * Download and secure-link callbacks: the verification-code callback is declared between link
     * creation and link disabling, and each takes its own type.
     */
    void onDocumentDownloadedEvent(DocumentDownloadedEvent evt);
    void onSharedSecureLinkCreatedEvent(SharedSecureLinkCreatedEvent sslCreatedEvent);
    void onVerificationCodeSentEvent(VerificationCodeSentEvent verifCodeSentEvt);
    void onSharedSecureLinkDisabledEvent(SharedSecureLinkDisabledEvent sslRemoveEvent);
    /**
     * Perspective creation, download and failure are three separate callbacks, so a failure
     * arrives through its own method rather than as a flag on the other events.
     */
    void onPerspectiveCreatedEvent(PerspectiveCreatedEvent evt);
    void onPerspectiveDownloadedEvent(PerspectiveDownloadedEvent evt);
    void onPerspectiveFailureEvent(PerspectiveFailureEvent perspEvt);
    /**
     * Uploading a document, creating a document link and updating it are separate from the version
     * upload below.
     */
    void onDocumentUploadEvent(DocumentUploadEvent docUplEvt);
    void onDocumentLinkEvent(DocumentLinkEvent docLnkEvt);
    void onDocumentLinkUpdatedEvent(DocumentLinkUpdatedEvent docLnkUpdEvt);
    /**
     * The method name says DocumentVersion while the parameter type is DocVersionUploadEvent.
     */
    void onDocumentVersionUploadEvent(DocVersionUploadEvent docVerUplEvt);
    /**
     * The cloud upload and restore callbacks each receive one event object whose type name speaks
     * of several documents.
     */
    void onDocumentsUploadedToCloudEvent(final DocumentsUploadedToCloudEvent docsEvt);
    void onDocumentsRestoredFromCloudEvent(final DocumentsRestoredFromCloudEvent docsEvt);
    /**
     * Approval-setup inheritance and the initial due date for a document have their own types,
     * apart from the DocumentApprovalSetup callbacks declared earlier.
     */
    void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent docInhApp);
    void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent docInitDue);
    void onProjectNotificationsChangedEvent(ProjectNotificationsChangedEvent prjRecvChgEvt);
    /**
     * This ByImport method takes the same ProjectNotificationsChangedEvent type as the plain
     * method above it, so the parameter type alone does not mark the change as imported. Which of
     * the two methods receives the object is decided by the caller.
     */
    void onProjectNotificationsChangedByImportEvent(ProjectNotificationsChangedEvent prjRecvChgImpEvt);
    void onDefaultProjectNotificationsRestoredEvent(DefaultProjectNotificationsRestoredEvent evt);
    /**
     * As with the notification pair above, the plain and ByImport restore methods share
     * DefaultProjectNotificationsRestoredEvent, so only the method called, not the event type,
     * separates the two cases.
     */
    void onDefaultProjectNotificationsRestoredByImportEvent(DefaultProjectNotificationsRestoredEvent evt);
    /**
     * The viewer-link method names say Doc and Delete while the parameter types are
     * DocVersionShareViewerLinkEvent and DocVersionRevokeViewerLinkEvent.
     */
    void onDocShareViewerLinkEvent(DocVersionShareViewerLinkEvent docShareViewerLinkEvent);
    void onDocDeleteViewerLinkEvent(DocVersionRevokeViewerLinkEvent docDeleteViewerLinkEvent);
    /**
     * The approval-link forward and revoke callbacks take DocumentApprovalForwardEvent and
     * DocumentApprovalRevokeEvent even though the method names speak of links.
     */
    void onDocForwardApprovalLinkEvent(DocumentApprovalForwardEvent fwdApprLink);
    void onDocRevokeApprovalLinkEvent(DocumentApprovalRevokeEvent revokeApprLink);
    /**
     * Project modification has a single callback with its own type, alongside the more specific
     * project-field callbacks declared earlier.
     */
    void onProjectModifiedEvent(ProjectModifiedEvent projModEvent);
    /**
     * Structured-content callbacks cover annotations being added, changed, resolved and deleted,
     * replies being added, changed and deleted, a document version being accepted and a local-copy
     * revert. Each takes its own type and a final parameter.
     */
    void onStructuredContentAnnotationAddedEvent(final StructuredContentAnnotationAddedEvent evt);
    void onStructuredContentAnnotationChangedEvent(final StructuredContentAnnotationChangedEvent evt);
    void onStructuredContentAnnotationResolvedEvent(final StructuredContentAnnotationResolvedEvent evt);
    void onStructuredContentAnnotationDeletedEvent(final StructuredContentAnnotationDeletedEvent evt);
    void onStructuredContentAnnotationReplyAddedEvent(final StructuredContentAnnotationReplyAddedEvent evt);
    void onStructuredContentAnnotationReplyChangedEvent(final StructuredContentAnnotationReplyChangedEvent evt);
    void onStructuredContentAnnotationReplyDeletedEvent(final StructuredContentAnnotationReplyDeletedEvent evt);
    void onStructuredContentDocumentVersionAcceptedEvent(final StructuredContentDocumentVersionAcceptedEvent evt);
    void onStructuredContentRevertCopyLocalEvent(final StructuredContentRevertCopyLocalEvent evt);
    /**
     * Quality-inspection user reviews have added, changed and deleted callbacks with no ByImport
     * variants.
     */
    void onQualityInspectionUserReviewAddedEvent(final QualityInspectionUserReviewAddedEvent evt);
    void onQualityInspectionUserReviewChangedEvent(final QualityInspectionUserReviewChangedEvent evt);
    void onQualityInspectionUserReviewDeletedEvent(final QualityInspectionUserReviewDeletedEvent evt);
}
