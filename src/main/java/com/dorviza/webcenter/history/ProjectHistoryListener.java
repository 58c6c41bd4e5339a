/*
 * Turns project, document, task, approval, discussion, rule and annotation events into HTML
 * history text and stores it. Most handlers put their text building in a ProjectHistoryManager and
 * pass it to executeWithinTransaction. Events that span several projects or versions pass a list
 * of managers instead. executeWithinTransaction runs each manager's addToHistory inside one
 * transaction on a fresh context, then releases the connections. Project records are written only
 * when the event is enabled for the project, system records log project lifecycle changes, and
 * per-version records carry a fire flag computed before the transaction starts. Shared helpers
 * format versions, folders, approvers, dates and attribute changes for the handlers.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.UserApproverAssignment;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.audittrail.system.SystemHistory;
import com.dorviza.webcenter.cache.ConnectionWorkflowCache;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionParticipantMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupEvent;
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
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalStatusEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionEvent;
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
import com.dorviza.webcenter.eventbus.event.document.DuoDocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DuoDocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveFailureEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewEvent;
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
import com.dorviza.webcenter.eventbus.event.project.DuoGroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoSalesPersonChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreationEndedEvent;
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
import com.dorviza.webcenter.eventbus.event.task.DuoTaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskPredecessorsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskStatusChangedEvent;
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
import com.dorviza.webcenter.eventbus.utils.ApprovalDiffUtils;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.eventbus.utils.DownloadedDocumentData;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.history.compare.WcEventHistoryComparison;
import com.dorviza.webcenter.history.system.SystemHistoryDB;
import com.dorviza.webcenter.history.util.QualityInspectionUserReviewWriterUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.migration.export.ExportProject;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ApprovalStatusDB;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectHistoryDB;
import com.dorviza.webcenter.src.root.ProjectPriority;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectWcEventMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItemDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationMetadata;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationReply;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Nullable;
import jakarta.annotation.PostConstruct;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Listens to various events which can occur in a project and persists the changes in the project
 * to the DB as project history records (HTML strings).
 * Transactions are bean-managed, so the container starts none. Every handler builds its history
 * text inside a ProjectHistoryManager callback passed to executeWithinTransaction, which runs the
 * builder callback; the database lookups inside constructHistoryString run there.
 */
@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {
	/**
	 * Used as the logger for TransactionUtil.withTransaction in executeWithinTransaction, and by
	 * onDocumentDownloadedEvent for its warning about the link generator.
	 */
	private static final Logger _logger = LogMgr.getLogger(ProjectHistoryListener.class);

	public static final String JNDI_NAME = "ProjectHistoryListener";

	/**
	 * Regex for an src attribute whose value is an inline data:image base64 URI, up to and
	 * including its closing quote. The greedy .* parts let one match run from the first src= to
	 * the last such URI inside the text it is applied to.
	 */
	private final String BASE64_PATTERN = "src=.*data:image/.*;base64,[^\"']*(\"|')";
	/**
	 * Placeholder that takes the place of the whole matched src attribute, so the stored history
	 * keeps a valid quoted attribute without the image bytes.
	 */
	private final String BASE64_REPLACEMENT = "src=\"base64 encoded image\"";
	/**
	 * Opening of an image tag, the marker that handleRichTextAttribute searches for when it walks
	 * the rich text.
	 */
	private final String IMG_TAG = "<img";
	/**
	 * Length limit on the old and new value together. constructAttributeInformation applies the
	 * same number, 80, when it decides whether to put each value on its own indented line.
	 */
	private final int MAX_MSG_LENGTH_BEFORE_SPLIT = 80;
	/**
	 * Per-bean setup helper. ejbCreate uses it to set up the environment once. Each
	 * executeWithinTransaction call uses it to build the context whose connection runs the
	 * transaction, and releases that connection again in its finally block.
	 */
	private EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Lifecycle kinds that get a system history record. Each pairs the event ID stored with the
	 * record with the verb used in its text, as in 'Project "X" was created'.
	 */
	private enum ProjectLifeCycleType {
		IMPORTED("00001_0000000173", "imported"),
		RESTORED("00001_0000000174", "restored"),
		CREATED("00001_0000000175", "created"),
		DELETED("00001_0000000176", "deleted");

		/**
		 * Event ID saved on the SystemHistory by getProjectLifeCycleMethod. It is kept separate
		 * from the label, so the wording can change without changing how records are classified.
		 */
		private final String eventID;
		private final String label;

		ProjectLifeCycleType(String eventID, String label) {
			this.eventID = eventID;
			this.label = label;
		}

		public String getEventID() {
			return eventID;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Common type for every record writer, so one list can mix project, system and per-version
	 * writers. executeWithinTransaction calls addToHistory on them in list order, all within the
	 * same transaction.
	 */
	private interface HistoryManager {
		void addToHistory(AppContext ctx);
	}

	/**
	 * Builder for one project history record. Handlers supply only constructHistoryString, as an
	 * anonymous class or a lambda, and inherit the build, synchronise and write steps. A builder
	 * that returns null skips both synchronisation and writing, which is how handlers signal that
	 * nothing changed.
	 */
	@FunctionalInterface
	private interface ProjectHistoryManager extends HistoryManager {
		// Method used to construct the string to be used in the new value field of the
		// project history record
		public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception;

		// Adds a new project history record for the event which describes the action
		// performed by the user.
		default void addToHistory(AppContext ctx) {
			// Any failure below is rethrown as WebCenterRemoteException, with a tag picked by the
			// exception type. It then propagates out of the transaction callback in
			// executeWithinTransaction and stops the remaining managers in the list.
			ProjectHistory projectHistory;
			try {
				// Creates history record
				projectHistory = constructHistoryString(ctx, HistoryUtil.DATEFORMAT);
				// Triggers Synchronization
				synchronizeProject(ctx, projectHistory);
				// Write data to the database
				writeToDB(ctx, projectHistory);
			} catch (UnsupportedEncodingException e) {
				// UnsupportedEncodingException is caught before the broader clauses, so it maps to
				// the generic tag rather than falling through.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						"ProjectHistoryManager::addToHistory", e);
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
						"ProjectHistoryManager::addToHistory", e);
			} catch (Exception e) {
				// This clause also catches unchecked exceptions, including a
				// WebCenterRemoteException thrown by a builder, which ends up wrapped inside a
				// second WebCenterRemoteException.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						"ProjectHistoryManager::addToHistory", e);
			}
		}

		// Trigger Synchronization
		default void synchronizeProject(AppContext ctx, ProjectHistory projectHistory)
				throws IllegalArgumentException, Exception {
			// Synchronisation needs three things: connection workflow configs exist for the
			// context, a record was built, and the event check below allows it. That check uses a
			// different isFireProjectEvent overload and flag value than the one in writeToDB, so a
			// record can be synchronised without being stored, or the other way round.
			if (ConnectionWorkflowCache.workflowConfigsExist(ctx) && null != projectHistory) {
				if (new ProjectWcEventMgrDB().isFireProjectEvent(ctx, projectHistory.getProjectID(), null,
						projectHistory.getEventID(), 3)) {
					// The text is passed on with every <br/> removed. Other markup is left as it
					// is, and the stored record keeps its line breaks.
					ExportProject.executeSynchronisation(ctx, projectHistory.getProjectID(), null,
							projectHistory.getDocVersionID(), projectHistory.getEventID(),
							projectHistory.getNewValue().replace("<br/>", ""), null, null, false);
				}
			}
		}

		// Write data to the database
		default void writeToDB(AppContext ctx, ProjectHistory projectHistory)
				throws UnsupportedEncodingException, SQLException, Exception {
			// Stores the record only when the event is enabled for the project, according to the
			// four-argument isFireProjectEvent check, and the new value has text. Empty text,
			// which several handlers produce when nothing changed, is silently dropped.
			if (projectHistory != null && new ProjectWcEventMgrDB().isFireProjectEvent(ctx,
					projectHistory.getProjectID(), projectHistory.getEventID(), 1)) {
				// Validates if there is something to write
				if (StringUtils.checkForValue(projectHistory.getNewValue())) {
					projectHistory.setNewValue(projectHistory.getNewValue());
					// HistoryUtil.chunkHistoryRecord gets a fresh ProjectHistoryDB and does the
					// actual storing of the record.
					HistoryUtil.chunkHistoryRecord(ctx, new ProjectHistoryDB(), projectHistory);

				}
			}
		}
	}

	/**
	 * Writer for a system-wide history record. It builds a SystemHistory, takes the next system
	 * history ID for the context's site and inserts the record. Unlike ProjectHistoryManager it
	 * has no per-event enablement check, no empty-text check and no synchronisation step.
	 */
	@FunctionalInterface
	private interface SystemHistoryManager extends HistoryManager {
		// Method used to construct the string to be used in the new value field of the
		// system history record
		public SystemHistory constructHistory(AppContext ctx, String dateFormat);

		// Adds a new system history record for the event which describes action
		// performed by the user.
		default void addToHistory(AppContext ctx) {
			try {
				SystemHistory history = constructHistory(ctx, HistoryUtil.DATEFORMAT);
				// The ID is drawn inside the running transaction on the same context, just before
				// the insert that uses it.
				String id = ctx.getIdGenerator().getNextSystemHistoryID(ctx.getSiteID());
				new SystemHistoryDB().insert(ctx, id, history);
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}
	}

	/**
	 * Writer for a record attached to one document version. It writes only when the record exists,
	 * has text and its DocumentHistory says to fire. The fire flag is decided before the
	 * transaction, in getDocHistoryMgr, instead of by the per-event check that
	 * ProjectHistoryManager makes.
	 */
	private interface DocumentHistoryManager extends HistoryManager {
		// Method used to construct the string to be used in the new value field of the
		// project history record
		public DocumentHistory constructHistory(AppContext ctx, String dateFormat);

		// Adds a new project history record for the event which describes action
		// performed by the user.
		default void addToHistory(AppContext ctx) {
			try {
				DocumentHistory history = constructHistory(ctx, HistoryUtil.DATEFORMAT);
				ProjectHistory projectHistory = history.getHistory();
				// All three conditions must hold. A version whose projects have the event disabled
				// carries fireHistoryEnabled false and is skipped here even when its text is
				// present.
				if (projectHistory != null && StringUtils.checkForValue(projectHistory.getNewValue())
						&& history.doFireHistory()) {
					projectHistory.setNewValue(projectHistory.getNewValue());
					HistoryUtil.chunkHistoryRecord(ctx, new ProjectHistoryDB(), projectHistory);
				}
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}
	}

	/**
	 * Pairs a version-level record with the decision whether to write it. getDocHistoryMgr builds
	 * these inside the manager lambda, so the record text is taken when the manager runs.
	 */
	private class DocumentHistory {
		private ProjectHistory history;
		private boolean fireHistoryEnabled;

		DocumentHistory(ProjectHistory history, boolean fireHistoryEnabled) {
			this.history = history;
			this.fireHistoryEnabled = fireHistoryEnabled;
		}

		ProjectHistory getHistory() {
			return history;
		}

		boolean doFireHistory() {
			return fireHistoryEnabled;
		}
	}

	/**
	 * Callback that appends event-specific text to a builder. It lets
	 * onQualityInspectionUserReviewEvent share one per-project loop for added, changed and deleted
	 * reviews.
	 */
	@FunctionalInterface
	private interface EventFormatter {
		void append(HistoryStringBuilder hsb);
	}

	/**
	 * Runs once after the container creates the bean. A setup failure aborts creation with
	 * APP_CONTEXT_INIT_EXCEPTION, so no handler runs on a bean whose environment could not be set
	 * up.
	 */
	@PostConstruct
	public void ejbCreate() {

		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}

	/**
	 * Shortcut for the common single-record case. It wraps the builder in a one-element list and
	 * uses the same transaction path as the multi-record handlers.
	 */
	private void executeWithinTransaction(ProjectHistoryManager recordConstructor) {
		executeWithinTransaction(Arrays.asList(recordConstructor));
	}

	/**
	 * Sets up a fresh context and runs every record writer in the given order inside one
	 * TransactionUtil transaction on that context's connection. SQL and other checked failures are
	 * rewrapped with this method's name, while a WebCenterRemoteException from a writer passes
	 * through unchanged. Connections are released in the finally block even on failure, so each
	 * handler call gets and returns its own connection.
	 */
	private void executeWithinTransaction(Collection<? extends HistoryManager> recordConstructors) {
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			// The context must be set up before this call, because the transaction runs on
			// ctx.getConnection() and every writer receives that same ctx.
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					// The writers ignore the SubTransaction argument and work through the captured
					// ctx. An exception from one writer stops the rest of the list.
					recordConstructors.forEach(rc -> rc.addToHistory(ctx));
					return null;
				}
			});
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
					"ProjectHistoryListener::executeWithinTransaction", e);
		} catch (WebCenterRemoteException e) {
			// Rethrown as is, so the tag and message chosen by a writer's addToHistory are not
			// hidden under the generic tags below.
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"ProjectHistoryListener::executeWithinTransaction", e);
		} finally {
			// Runs on success and on failure alike. Without it, each event would hold on to a
			// connection after the handler returns.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Decides for each doc version of a multi-project event whether its version-level record
	 * should be written. The answer is true when any project holding the version is enabled for
	 * the event. Example: v1 in {P1,P2} and v2 in {P3}, with only P2 enabled, give v1=true and
	 * v2=false. A null map from the event gives an empty result, so every later lookup returns
	 * null, which getDocHistoryMgr treats as false.
	 */
	private Map<String, Boolean> getFireHistoryDocVersionsForMultiProjEvent(MultiProjectContextEvent event) {
		Map<String, Boolean> resultMap = new HashMap<String, Boolean>();
		// Keys are doc version IDs and values are the IDs of the projects the version belongs to
		// in this event.
		Map<String, Set<String>> docVersionToProjsMap = event.getCtxDocVersionToProjectsMap();
		if (docVersionToProjsMap != null) {
			EjbSetup.withContextNoReturn(ctx -> {
				try {
					Set<String> allProjIDs = new HashSet<>();
					// Collects every project across all versions, so a single database query
					// answers for all of them at once.
					docVersionToProjsMap.values().forEach(projIDsSet -> {
						allProjIDs.addAll(projIDsSet);
					});
					// Runs in its own context obtained through EjbSetup.withContextNoReturn,
					// before executeWithinTransaction sets up the context used for writing.
					Set<String> fireHistoryProjIDs = new ProjectWcEventMgrDB().getFireHistoryProjectsForEvent(ctx,
							allProjIDs, event.getEventId());
					// A version is fired when its project set shares at least one element with the
					// enabled set. That is what the negated Collections.disjoint test checks.
					for (String docVersionID : docVersionToProjsMap.keySet()) {
						resultMap.put(docVersionID, new Boolean(!Collections.disjoint(fireHistoryProjIDs,
								docVersionToProjsMap.get(docVersionID))));
					}
				} catch (SQLException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
			});
		}
		return resultMap;
	}

	/**
	 * Copies the operator, event ID, project, doc version and task IDs from the event, so the
	 * record lands on the project the event itself names.
	 */
	private ProjectHistory getHistoryRecord(ProjectEvent event, HistoryStringBuilder newValue) {
		return getHistoryRecord(event.getOperator(), event.getEventId(), event.getProjectId(), event.getDocVersionId(),
				event.getTaskId(), newValue.toString());
	}

	/**
	 * A discussion can belong to no project. Then no record is built, and ProjectHistoryManager
	 * writes nothing because null records are skipped.
	 */
	private ProjectHistory getHistoryRecordForDiscussion(DiscussionEvent event, HistoryStringBuilder newValue) {
		return event.getProjectId() != null ? getHistoryRecord(event.getOperator(), event.getEventId(),
				event.getProjectId(), event.getDocVersionId(), event.getTaskId(), newValue.toString()) : null;
	}

	/**
	 * Fills a fresh ProjectHistory. Project, doc version and task may be null. Version-level
	 * records from getDocHistoryMgr pass a null project and carry only the doc version ID.
	 */
	private ProjectHistory getHistoryRecord(Operator operator, String eventID, @Nullable String projectID,
			@Nullable String docVersionID, @Nullable String taskID, String newValue) {
		ProjectHistory history = new ProjectHistory();
		history.setOperator(operator);
		history.setEventID(eventID);
		history.setProjectID(projectID);
		history.setNewValue(newValue);
		history.setDocVersionID(docVersionID);
		history.setTaskID(taskID);
		return history;
	}

	/**
	 * The wording depends on whether the approval info has a stage name. With one it reads 'The
	 * approval stage "S" has been started on document "D" version 3'. Without one it reads 'The
	 * approval cycle has been started on document "D" version 3'.
	 */
	@Override
	public void onApprovalStartedEvent(ApprovalStartedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				Document document = event.getDocument();
				DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();
				String stageName = dvai.getStageName();
				String documentName = document.getName();
				short documentVersion = dvai.getVersionCounter();

				// The builder is created with the date format, so any timestamps appended later
				// follow HistoryUtil.DATEFORMAT.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("The approval ");
				if (StringUtils.checkForValue(stageName)) {
					hsb.append("stage \"").append(stageName).append("\" has been started on document \"");
				} else {
					hsb.append("cycle has been started on document \"");
				}
				hsb.append(documentName).append("\" version ").append(documentVersion);
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Both the approval action and the rejection delegate to getApprovalHistoryMessage. That
	 * method appends rejection reasons whenever the status has any, so this handler needs no
	 * separate rejection branch.
	 */
	@Override
	public void onApprovalActionEvent(ApprovalActionEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				HistoryStringBuilder hsb = getApprovalHistoryMessage(event, dateFormat);
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Produces the same text as onApprovalActionEvent. Only the event, and so the event ID stored
	 * on the record, differs.
	 */
	@Override
	public void onApprovalRejectedEvent(ApprovalRejectedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				HistoryStringBuilder hsb = getApprovalHistoryMessage(event, dateFormat);
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Builds one sentence per submitted status. It holds the document and version, an optional
	 * stage and page range, and the readable status. ' with signature' follows when signed and not
	 * pending. Then come the optional trimmed comment, the rejection reasons and the approver
	 * breakdown. Example: 'User submitted status on Document "A" version 2, stage "Review":
	 * <status> with signature. Comment: ok.' followed by the approver lines.
	 */
	private HistoryStringBuilder getApprovalHistoryMessage(DocumentApprovalStatusEvent event, String dateFormat) {
		ApprovalEvent appEvent = event.getAppEvent();
		ApprovalStatus appStatus = event.getAppStatus();
		String documentName = event.getDocument().getName();
		short documentVersion = event.getDocVersionAppInfo().getVersionCounter();
		String appStatusString = ApprovalStatusDB.ApprovalTypeIDValues
				.getHumanReadableStringFromID(appStatus.getApprovalStatus());
		// The pending test compares readable strings, not IDs. The status counts as pending when
		// its readable text equals the text for the fixed ID below, and then ' with signature' is
		// left out even if the event is signed.
		boolean isPendingStatus = Objects.equals(appStatusString,
				ApprovalStatusDB.ApprovalTypeIDValues.getHumanReadableStringFromID("00001_0000000002"));
		String stageName = event.getDocVersionAppInfo().getStageName();
		String approvalComment = appStatus.getApprovalComment();
		// Rejection reasons come in their user-facing form from the status. They are trimmed and
		// appended without a closing period, unlike the comment.
		String reasonsForRejection = appStatus.getReasonsForRejectionUserFriendly();

		HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
		hsb.append("User submitted status");
		hsb.append(" on Document \"").append(documentName).append("\" version ").append(documentVersion);
		if (StringUtils.checkForValue(stageName)) {
			hsb.append(", stage \"").append(stageName).append("\"");
		}
		if (StringUtils.checkForValue(appEvent.getpageRange())) {
			hsb.append(" page ").append(appEvent.getpageRange());
		}
		hsb.append(": ").append(appStatusString);

		// The signature note goes before the period that ends the status part, so it belongs to
		// the status sentence.
		if (appEvent.isWithSignature() && !isPendingStatus) {
			hsb.append(" with signature");
		}
		hsb.append(".");

		if (StringUtils.checkForValue(approvalComment)) {
			hsb.append(" Comment: ").append(approvalComment.trim()).append(".");
		}

		if (StringUtils.checkForValue(reasonsForRejection)) {
			hsb.append(" Reasons for rejection: ").append(reasonsForRejection.trim());
		}

		// Approver details start with their own <br/>, so they appear on new lines under the
		// status sentence.
		hsb.append(getApproverInformation(appEvent));
		return hsb;
	}

	/**
	 * Describes how each approver was assigned, in one <br/>-led block per approver. With a role
	 * it gives the role name and approval type, the groups it came through and a direct-assignee
	 * note. Without a role but with groups it gives one line per group. Otherwise it gives a plain
	 * direct-assignee line. Approvers with none of these add nothing, and a null or empty list
	 * returns an empty string.
	 */
	private String getApproverInformation(ApprovalEvent appEvent) {
		StringBuilder sb = new StringBuilder();
		if (CollectionUtils.checkForValue(appEvent.getApprovers())) {
			for (UserApproverAssignment approver : appEvent.getApprovers()) {
				// The role branch wins even when groups are also present. The groups are then
				// listed as the source of the role membership and get no lines of their own.
				if (null != approver.getApproverRole()) {
					sb.append("<br/>");
					sb.append("Approver Role: \"").append(approver.getApproverRole().getName()).append("\"");
					sb.append(" (").append(approver.getApprovalType().getName()).append(")");
					if (CollectionUtils.checkForValue(approver.getApproverGroups())) {
						sb.append("<br/>- Member of ");
						if (approver.getApproverGroups().size() > 1) {
							sb.append("Groups \"");
						} else {
							sb.append("Group \"");
						}
						for (Group approverGroup : approver.getApproverGroups()) {
							sb.append(approverGroup.getName()).append(", ");
						}
						// Removes the ', ' after the last group name. Example: groups A and B give
						// 'Groups "A, B"', with both names inside one pair of quotes.
						sb.replace(sb.length() - 2, sb.length(), "");
						sb.append("\"");
					}
					if (approver.isUserApprover()) {
						sb.append("<br/>- Direct Assignee");
					}
				} else if (CollectionUtils.checkForValue(approver.getApproverGroups())) {
					for (Group approverGroup : approver.getApproverGroups()) {
						sb.append("<br/>");
						sb.append("Approver Group: \"").append(approverGroup.getName()).append("\"");
						sb.append(" (").append(approver.getApprovalType().getName()).append(")");
					}
				} else if (approver.isUserApprover()) {
					sb.append("<br/>");
					sb.append("Direct Assignee");
					sb.append(" (").append(approver.getApprovalType().getName()).append(")");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The new date is optional. Without it the text reads just 'Due date was changed on document
	 * "D" version 2'. Unlike the other approval texts, the stage name here is appended without
	 * quotes.
	 */
	@Override
	public void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				Document document = event.getDocument();
				DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();
				ApprovalEvent appEvent = event.getAppEvent();
				Timestamp newDueDate = appEvent.getNewDueDate();
				String documentName = document.getName();
				short documentVersion = dvai.getVersionCounter();
				String stageName = dvai.getStageName();

				// The timestamp is appended through the date-formatted builder, so it follows the
				// same format as other history dates.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Due date was changed");
				if (newDueDate != null) {
					hsb.append(" to ").append(newDueDate);
				}
				hsb.append(" on document \"").append(documentName).append("\" version ").append(documentVersion);
				if (StringUtils.checkForValue(stageName)) {
					hsb.append(", stage ").append(stageName);
				}
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Uses only the document name and version counter. Stage information is not part of the
	 * cycle-finished text.
	 */
	@Override
	public void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				HistoryStringBuilder sb = new HistoryStringBuilder(dateFormat)
						.append("The approval cycle on document \"").append(event.getDocument().getName())
						.append("\" version ").append(event.getDocVersionAppInfo().getVersionCounter())
						.append(" was finished");
				return getHistoryRecord(event, sb);
			}
		});
	}

	/**
	 * The stage part is added only when a stage name is set, giving for example 'The approval
	 * stage on document "D" version 2, stage "S" was finished'.
	 */
	@Override
	public void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();

				String stageNameString = StringUtils.checkForValue(dvai.getStageName())
						? ", stage \"" + dvai.getStageName() + "\""
						: "";

				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("The approval stage on document \"").append(event.getDocument().getName())
						.append("\" version ").append(dvai.getVersionCounter()).append(stageNameString);

				hsb.append(" was finished");
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Gives no version number, only the document name, because the stopped event's text reads only
	 * the document.
	 */
	@Override
	public void onApprovalStoppedEvent(ApprovalStoppedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Approval cycle on document \"")
						.append(event.getDocument().getName()).append("\" was stopped"));
			}
		});
	}

    /**
     * Starts an approval-setup sentence with what the rule applies to. A docVersionID in ID form
     * means a specific version, which is loaded as a view and written as document plus version.
     * Otherwise the rule is for the next version of the document, which is loaded by documentID. A
     * failed lookup writes '<unknown> '. The trailing space lets callers append 'was modified.' or
     * 'was cleared.' directly.
     */
    private void addApprovalDocumentDetails(AppContext ctx, HistoryStringBuilder hsb, String documentID,
                                            String docVersionID)
            throws SQLException {
        hsb.append("Approval setup for ");
        // A null or non-ID docVersionID, which the next-version handlers pass on purpose, sends
        // the code to the document branch.
        if (IdGenerator.isIDFormat(docVersionID)) {
            DocVersionView dvv = new ProjectDocMgrDB().loadProjectDocVersionViewById(ctx, docVersionID);
            if (dvv != null) {
                appendDocumentVersionDetails(hsb, dvv);
                hsb.append(" ");
            } else {
                hsb.append("<unknown> ");
            }
        } else {
            // The document is loaded into a fresh object, and isLoaded then tells whether the load
            // found it.
            DocumentDB documentDB = new DocumentDB();
            Document document = new Document();
            documentDB.load(ctx, documentID, document);
            if (document != null && document.isLoaded()) {
                hsb.append("next version of ");
                appendDocumentVersionDetails(hsb, document.getName(), null);
                hsb.append(" ");
            } else {
                hsb.append("<unknown> ");
            }
        }
    }

    /**
     * Writes one project record for each project that holds the document, plus one record per
     * deleted version and one per renumbered version, all in one transaction. The project text
     * lists deleted versions by ascending counter, then the old-to-new counter pairs, for example
     * 'Version 1 was removed.' and 'Version 3 was changed to 1.'.
     */
    @Override
    public void onDeleteOlderVersionsEvent(final DeleteOlderVersionsEvent event) {
        // No date format is given, because this text is built before any transaction and shared
        // unchanged by every project record.
        HistoryStringBuilder projHsb = new HistoryStringBuilder();
        Document doc = event.getAfterChange();
        projHsb.append("Older version(s) of Document \"").append(doc.getName()).append("\" were deleted.");
        // Sorting by counter keeps the listed order independent of how the event collected the
        // versions.
        event.getDeletedDocVersions().stream()
                .sorted((a, b) -> a.getVersionCounter() - b.getVersionCounter()).forEach(docVersion -> projHsb
                .addNewLine().append("Version ").append(docVersion.getVersionCounter()).append(" was removed."));
        // This line is appended even when no versions were renumbered, so the sentence always
        // follows the deleted list.
        projHsb.addNewLine().append("The version number of the remaining version(s) was changed.");
        event.getChangedDocVersions().stream()
                .sorted((a, b) -> a.getDocVersionBeforeChanges().getVersionCounter() - b.getDocVersionBeforeChanges()
                        .getVersionCounter())
                .forEach(docVersionMapper -> projHsb.addNewLine().append("Version ")
                        .append(docVersionMapper.getDocVersionBeforeChanges().getVersionCounter())
                        .append(" was changed to ")
                        .append(docVersionMapper.getDocVersionAfterChanges().getVersionCounter()).append("."));

        List<HistoryManager> hrcList = new ArrayList<HistoryManager>();
        // Each project gets its own writer with the same text. projHsb.toString() runs when the
        // writer does, after all appends here are finished.
        event.getProjectDocs().forEach(pd -> hrcList.add(new ProjectHistoryManager() {

            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                return getHistoryRecord(event.getOperator(), event.getEventId(), pd.getProjectID(), null, null,
                        projHsb.toString());
            }
        }));
        // Computed before the transaction. Versions missing from the result get a null lookup,
        // which getDocHistoryMgr turns into false, so no version record is written for them.
        Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
        event.getDeletedDocVersions().stream().sorted((a, b) -> a.getVersionCounter() - b.getVersionCounter())
                .forEach(dv -> {
                    // Per-version text such as 'Document "D" version 2 was removed.', tied to the
                    // deleted version's own ID.
                    HistoryStringBuilder hsb = new HistoryStringBuilder();
                    appendDocumentVersionDetails(hsb, doc.getName(), dv);
                    hsb.append(" was removed.");
                    hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dv.getObjectID(), hsb,
                            fireHistoryDocVersionIDs.get(dv.getObjectID())));
                });
        // Renumbered versions are recorded under their ID after the change, and the text gives
        // both counters.
        event.getChangedDocVersions().stream()
                .sorted(
                        (a, b) -> a.getDocVersionBeforeChanges().getVersionCounter() - b.getDocVersionBeforeChanges()
                                .getVersionCounter())
                .forEach(dvm -> {
                    HistoryStringBuilder hsb = new HistoryStringBuilder();
                    hsb.append("Version of Document ").append(doc.getName()).append(" was changed from ")
                            .append(dvm.getDocVersionBeforeChanges().getVersionCounter()).append(" to ")
                            .append(dvm.getDocVersionAfterChanges().getVersionCounter()).append(".");
                    hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(),
                            dvm.getDocVersionAfterChanges().getObjectID(), hsb,
                            fireHistoryDocVersionIDs.get(dvm.getDocVersionAfterChanges().getObjectID())));
                });
        // Project, deleted-version and renumbered-version records are all written in this one
        // call, in the order they were added.
        executeWithinTransaction(hrcList);
    }

    /**
     * Text is 'Approval setup for Document "D" version 3 was modified.' followed by the rule
     * difference lines from ApprovalRuleDiff. A rule without a docVersionID reads 'next version of
     * Document "D"' instead.
     */
    @Override
    public void onDocumentApprovalSetupChangedEvent(final DocumentApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getNewRule().documentID(), event.getNewRule().docVersionID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Builds a rule diff from nothing to the rule holding the event's stages and asks it only for
     * the due-date message. This builder has no date format, but the diff gets ApprovalDiffUtils
     * with the date format, which is where the stage dates are formatted.
     */
    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(final DocumentApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {

            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), event.getDocVersionId());
                // A missing rule is replaced by an empty ComplexApprovalRule, so the event's
                // stages still have a holder for the diff.
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                // setStages replaces the stages on the event's own rule object when one is
                // present, with a Vector copy of the event's stage list.
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                // The diff's old side is null, so the message describes the new stage dates rather
                // than a before-and-after pair.
                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * The sentence ends with 'was cleared.', or for imports 'was cleared during import.', via
     * getApprovalSetupClearedHistory.
     */
    @Override
    public void onDocumentApprovalSetupClearedEvent(final DocumentApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), event.getDocVersionId());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Passing null as docVersionID makes addApprovalDocumentDetails describe the rule as applying
     * to the next version of the document.
     */
    @Override
    public void onNextVersionApprovalSetupChangedEvent(final NextVersionApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getNewRule().documentID(), null);
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Next-version version of the due-date text. It differs from the document case only in the
     * null docVersionID, which selects the next-version wording.
     */
    @Override
    public void onNextVersionApprovalSetupDueDateChangedEvent(final NextVersionApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), null);
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Cleared setup for the next version, again described through the null docVersionID path.
     */
    @Override
    public void onNextVersionApprovalSetupClearedEvent(final NextVersionApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), null);
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Folder version of addApprovalDocumentDetails. It loads the folder by ID and writes 'Approval
     * setup for Folder "F" ', or '<unknown> ' when the folder is not found.
     */
    private void addApprovalFolderDetails(AppContext ctx, HistoryStringBuilder hsb, final String folderID)
            throws SQLException {
        hsb.append("Approval setup for ");
        Folder folder = new Folder();
        // The load fills a fresh Folder, and isLoaded below tells whether the ID matched a folder.
        new FolderDB().load(ctx, folderID, folder);
        hsb.append("Folder ");
        if (folder != null && folder.isLoaded()) {
            hsb.append("\"").append(folder.getName()).append("\" ");
        } else {
            hsb.append("<unknown> ");
        }
    }

    /**
     * The folder ID comes from the new rule, so the text names the folder the changed setup
     * belongs to.
     */
    @Override
    public void onFolderApprovalSetupChangedEvent(final FolderApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalFolderDetails(ctx, hsb, event.getNewRule().folderID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Same approach as the document due-date handler: an empty rule is created if the event has
     * none, and only the due-date message is produced.
     */
    @Override
    public void onFolderApprovalSetupDueDateChangedEvent(final FolderApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addApprovalFolderDetails(ctx, hsb, event.getFolderID());
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                cAppRule.setStages(new Vector<>(event.getcAppStages()));

                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });

    }

    /**
     * Cleared folder setup; the folder is taken from the event itself, since no rule exists any
     * more.
     */
    @Override
    public void onFolderApprovalSetupClearedEvent(final FolderApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalFolderDetails(ctx, hsb, event.getFolderID());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Project version of addApprovalDocumentDetails. It loads the project by ID and writes
     * 'Approval setup for Project "P" ', or '<unknown> ' when the project is not found.
     */
    private void addProjectApprovalDetails(AppContext ctx, HistoryStringBuilder hsb, String projectID)
            throws SQLException {
        hsb.append("Approval setup for ");
        Project project = new Project();
        new ProjectDB().load(ctx, projectID, project);
        hsb.append("Project ");
        if (project != null && project.isLoaded()) {
            hsb.append("\"").append(project.getName()).append("\" ");
        } else {
            hsb.append("<unknown> ");
        }
    }

    /**
     * The project ID comes from the new rule rather than the event's project field.
     */
    @Override
    public void onProjectApprovalSetupChangedEvent(final ProjectApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addProjectApprovalDetails(ctx, hsb, event.getNewRule().projectID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Same due-date diff pattern as the document and folder handlers, keyed to the event's
     * project.
     */
    @Override
    public void onProjectApprovalSetupDueDateChangedEvent(final ProjectApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addProjectApprovalDetails(ctx, hsb, event.getProjectId());
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                cAppRule.setStages(new Vector<>(event.getcAppStages()));

                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Cleared project setup, named through addProjectApprovalDetails.
     */
    @Override
    public void onProjectApprovalSetupClearedEvent(final ProjectApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addProjectApprovalDetails(ctx, hsb, event.getProjectId());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Completes a sentence begun by one of the add...Details helpers. The helper's trailing space
     * makes this 'Approval setup for Folder "F" was cleared.'.
     */
    private ProjectHistory getApprovalSetupClearedHistory(final ApprovalSetupEvent event, HistoryStringBuilder hsb) {
        return getHistoryRecord(event, hsb.append(event.isImport() ? "was cleared during import." : "was cleared."));
    }

    /**
     * Adds the 'modified' line, ending in '<br/>', and then the diff's history message. diffUtils
     * supplies the context and date format that the diff uses for lookups and dates.
     */
    private ProjectHistory getApprovalSetupChangedHistory(final ApprovalSetupChangedEvent event,
                                                          ApprovalDiffUtils diffUtils, HistoryStringBuilder hsb)
            throws SQLException {
        hsb.append(event.isImport() ? "was modified during import.<br/>" : "was modified.<br/>");
        return getHistoryRecord(event, hsb.append(event.getApprovalRuleDifference().getHistoryMessage(diffUtils)));
    }

    /**
     * Produces one line per changed attribute, of the form '- Label "Name" old value: X; new
     * value: Y;<br/>'. Rich-text attributes, identified by the unit type ID checked below, have
     * inline base64 images shortened first. For example, old 'red' and new 'blue' give '-
     * Attribute "Color" old value: red; new value: blue;<br/>'. Lines follow the map's iteration
     * order.
     */
    private HistoryStringBuilder constructAttributeInformation(String dateFormat,
                                                               Map<String, OldNewValueContainer> changedAttributeMap, String label, boolean byImport) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
        for (Map.Entry<String, OldNewValueContainer> entry : changedAttributeMap.entrySet()) {
            // The attribute definition is looked up by its ID, the map key, to get its display
            // name and unit type.
            Attribute attribute = AttributeDB.getAttribute(entry.getKey());
            String newValue = entry.getValue().getFormattedNewValue();
            String oldValue = entry.getValue().getFormattedOldValue();
            // Only attributes of this unit type go through handleRichTextAttribute. Other values
            // are used exactly as formatted by OldNewValueContainer.
            if ("00001_0000000021".equals(attribute.getUnitTypeID())) {
                newValue = handleRichTextAttribute(newValue);
                oldValue = handleRichTextAttribute(oldValue);
            }
            // For imports 'After import' is written directly before '- ', with no separator, on
            // every entry.
            if (byImport) {
                hsb.append("After import");
            }
            // Example: a 50-character old value and a 40-character new value give 90 > 80, so both
            // values move onto separate indented lines. Both values must be non-null here, since
            // their lengths are read.
            boolean isMsgTooLong = oldValue.length() + newValue.length() > 80;
            hsb.append("- ").append(label).append(" \"").append(attribute.getName()).append("\"");
            if (isMsgTooLong) {
                hsb.addNewLineWithIndent();
            }
            hsb.append(" old value: ").append(oldValue).append(";");
            if (isMsgTooLong) {
                hsb.addNewLineWithIndent();
            }
            hsb.append(" new value: ").append(newValue).append(";<br/>");
        }
        return hsb;
    }

    // Replaces base64-embedded image sources in rich text with a short placeholder.
    private String handleRichTextAttribute(String text) {
        // Null or empty text is returned as it is, so the scanning below always has content.
        if (!StringUtils.checkForValue(text)) {
            return text;
        }

        // imgEnd marks where copying should resume. It starts at 0 so that the text before the
        // first tag is copied.
        int imgEnd = 0;
        StringBuilder sb = new StringBuilder();
        // For each '<img', copies the text between tags unchanged, then the tag up to but not
        // including its '>', with the first base64 data src replaced. The '>' and the text after
        // the last tag are copied later from imgEnd. Example: 'a<img
        // src="data:image/png;base64,AAA">b' becomes 'a<img src="base64 encoded image">b'.
        for (int imgStart = text.indexOf("<img"); imgStart != -1; imgStart = text.indexOf("<img", imgStart + 1)) {
            sb.append(text.substring(imgEnd, imgStart));
            // The replacement is applied only within one tag's text, so the greedy pattern cannot
            // reach into the next tag.
            imgEnd = text.indexOf(">", imgStart);
            sb.append(text.substring(imgStart, imgEnd)
                    .replaceFirst("src=.*data:image/.*;base64,[^\"']*(\"|')", "src=\"base64 encoded image\""));
        }
        // sb stays empty only when no '<img' was found, because each found tag appends at least
        // its own '<img'. Text without images is therefore returned unchanged.
        if (sb.length() > 0) {
            sb.append(text.substring(imgEnd));
            return sb.toString();
        }
        return text;
    }

    /**
     * The plain and import variants share one implementation. The flag only adds the 'After
     * import' prefix to each attribute line.
     */
    @Override
    public void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent event) {
        onProjectAttributeChangeEvent(event, false);
    }

    @Override
    public void onProjectAttributeChangeByImportEvent(ProjectAttributeChangedByImportEvent event) {
        onProjectAttributeChangeEvent(event, true);
    }

    /**
     * The attribute lines from constructAttributeInformation are placed in a second builder with
     * the same date format, and that builder becomes the record.
     */
    private void onProjectAttributeChangeEvent(DuoProjectAttributeChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append(constructAttributeInformation(dateFormat, event.getChangedAttributes(),
                                "Attribute", byImport)));
            }
        });
    }

    /**
     * Initial attribute values go through the normal change path, so they read the same as later
     * edits, with an old value and a new value.
     */
    @Override
    public void onInitialProjectAttributeEvent(InitialProjectAttributeEvent event) {
        onProjectAttributeChangeEvent(event);
    }

    /**
     * Import counterpart of the initial-values handler, so each line carries 'After import'.
     */
    @Override
    public void onInitialProjectAttributeByImportEvent(InitialProjectAttributeByImportEvent event) {
        onProjectAttributeChangeByImportEvent(event);
    }

    /**
     * All names come from the event with no lookups, so the text can still name the referenced
     * document after it has been deleted.
     */
    @Override
    public void onProjectDocRefClearedEvent(final ProjectDocRefClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("- Attribute \"")
                                .append(event.getAttribute().getName()).append("\": reference to \"")
                                .append(event.getRefDocument().getName())
                                .append("\" is removed because the document is deleted"));
            }
        });
    }

	/**
	 * A null category means the category was reset. For imports ' by import' is appended, as in
	 * 'Project has new category: C by import'.
	 */
	@Override
	public void onProjectAttributeCategoryChangedEvent(final ProjectAttributeCategoryChangedEvent event) {
		onProjectAttributeCategoryChangedEvent(event, false);
	}
	
	@Override
	public void onProjectAttributeCategoryChangedByImportEvent(final ProjectAttributeCategoryChangedByImportEvent event) {	
		onProjectAttributeCategoryChangedEvent(event, true);
	}

	/**
	 * Shared body for both category events. Only the byImport flag differs between the two
	 * callers.
	 */
	private void onProjectAttributeCategoryChangedEvent(final DuoProjectAttributeCategoryChangedEvent event,	final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				if (event.getAttributeCategory() == null) {
					hsb.append("Project category was reset to have no category");
				} else {
					hsb.append("Project has new category: ").append(event.getAttributeCategory().getName());
				}
				if (byImport) {
					hsb.append(" by import");
				}
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * The folder comes from the event. A folder that is missing or has no name is written as
	 * "Project Documents" by addFolderDetails.
	 */
	@Override
	public void onDocumentRemovedEvent(final DocumentRemovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(final AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
				.append("Document \"").append(event.getRemovedDocument().getName())
				.append("\" was deleted from ");
				addFolderDetails(hsb, event.getFolder());
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	/**
	 * Writes two records, each in its own transaction: a removal on the source project and an
	 * addition on the target project. Each record carries a fixed event ID instead of the move
	 * event's ID, and the project set explicitly, so each record lands on its own project.
	 */
	@Override
	public void onDocumentMovedEvent(final DocumentMovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				Document fromDocument = event.getFromDocument();
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Document \"").append(fromDocument.getName())
						.append("\" was deleted from ");
				addFolderDetails(hsb, event.getFromFolder());
				hsb.append("<br/>Moved to Project \"").append(event.getToProject().getName()).append("\"");

				// Source-side record, filed under the source project's object ID.
				String eventId = "00001_0000000025";
				return getHistoryRecord(event.getOperator(), eventId,
						event.getFromProject().getObjectID(), event.getDocVersionId(), event.getTaskId(),
						hsb.toString());
			}
		});
		// Target-side record, written by a separate executeWithinTransaction call after the
		// source-side one.
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
				.append("Document \"").append(event.getToDocument().getName())
				.append("\" was added to ");
				addFolderDetails(hsb, event.getToFolder());
				hsb.append("<br/>Moved from Project \"").append(event.getFromProject().getName()).append("\"");
				
				String eventId = "00001_0000000006";
				return getHistoryRecord(event.getOperator(), eventId,
						event.getToProject().getObjectID(), event.getDocVersionId(), event.getTaskId(),
						hsb.toString());
			}
		});
	}
		
	/**
	 * Reports a rename, a description change, or both. Both changed: 'Document "old" is renamed to
	 * "new", new description: text'. Description only: 'Document "old" description changed: text'.
	 * When neither changed the text stays empty and writeToDB skips the record.
	 */
	@Override
	public void onDocumentInfoChangedEvent(final DocumentInfoChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				String origName = event.getOldDocument().getName();
				String newName = event.getNewDocument().getName();
				if (!Objects.equals(origName, newName)) {
					hsb.append("Document \"").append(origName).append("\" is renamed to \"").append(newName).append("\"");
				}
				String origDescription = event.getOldDocument().getDescription();
				String newDescription = event.getNewDocument().getDescription();
				if (!Objects.equals(origDescription, newDescription)) {
					// hasValue tells whether the rename sentence was already written. The
					// description change is then added to that sentence instead of opening a new
					// one.
					if (hsb.hasValue()) {
						hsb.append(", new description: ").append(newDescription);
					} else {
						hsb.append("Document \"").append(origName).append("\" description changed: ").append(newDescription);
					}
				}
				
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	/**
	 * An empty category name is read as a reset to no category. The category object itself must
	 * not be null, because its name is read directly.
	 */
	@Override
	public void onDocumentAttributeCategoryChangedEvent(final DocumentAttributeCategoryChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
				.append("Document \"").append(event.getDocument().getName()).append("\" ");
				if (StringUtils.checkForValue(event.getCategory().getName())) {
					hsb.append("changed category to: ").append(event.getCategory().getName());
				} else {
					hsb.append("category was reset to have no category");
				}
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	/**
	 * Puts the document name on its own line, then the attribute change lines, then whatever the
	 * event adds through appendExtraDetail. The changed, import and initial attribute events all
	 * use it.
	 */
	private ProjectHistory getDocumentAttributeChangedMessage(String dateFormat, final DuoDocumentAttributesChangedEvent event, final boolean byImport) {
		HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
		.append("Document \"").append(event.getDocument().getName()).append("\"<br/>")
		.append(constructAttributeInformation(dateFormat, event.getChangedAttributes(), "Attribute", byImport));				
		// The event adds its own extra text at the end, after the attribute lines.
		event.appendExtraDetail(hsb);
		return getHistoryRecord(event, hsb);
	}
	
	/**
	 * Plain attribute change; it shares its body with the import variant through the private
	 * overload.
	 */
	@Override
	public void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent event) {
		onDocumentAttributeChangedEvent(event, false);
	}
	
	@Override
	public void onDocumentAttributeChangedByImportEvent(
			DocumentAttributesChangedByImportEvent event) {
		onDocumentAttributeChangedEvent(event, true);
	}
	
	/**
	 * Wraps getDocumentAttributeChangedMessage in a writer. The helper needs no database access,
	 * so ctx is not used.
	 */
	private void onDocumentAttributeChangedEvent(final DuoDocumentAttributesChangedEvent event, final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				return getDocumentAttributeChangedMessage(dateFormat, event, byImport);
			}
		});
	}
	
	/**
	 * Initial document attributes are written in the same form as a change, without the import
	 * prefix.
	 */
	@Override
	public void onInitialDocumentAttributesEvent(InitialDocumentAttributesEvent event) {
		executeWithinTransaction((ctx, dateFormat) -> {
			return getDocumentAttributeChangedMessage(dateFormat, event, false);
		});
	}
	
	/**
	 * Import variant of the initial attributes, so each line starts with 'After import'.
	 */
	@Override
	public void onInitialDocumentAttributesByImportEvent(InitialDocumentAttributesByImportEvent event) {
		executeWithinTransaction((ctx, dateFormat) -> {
			return getDocumentAttributeChangedMessage(dateFormat, event, true);
		});
	}

	/**
	 * Combines document, attribute and referenced document names from the event into one sentence.
	 * No lookups happen, because the referenced document has already been deleted.
	 */
	@Override
	public void onDocumentDocRefClearedEvent(final DocumentDocRefClearedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				return getHistoryRecord(event,	
						new HistoryStringBuilder(dateFormat)
                		.append("Document \"").append(event.getDocument().getName())
                		.append("\" Attribute \"").append(event.getAttribute().getName())
                		.append("\": reference to \"").append(event.getRefDocument().getName())
                		.append("\" is removed because the document is deleted.")
						);			
			}
		});
	}

	/**
	 * Plain characteristics change; the import variant adds 'On Import ' to the front of the text.
	 */
	@Override
	public void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent event) {
		onDocumentCharacteristicsChangedEvent(event, false);
	}
	
	@Override
	public void onDocumentCharacteristicsChangedByImportEvent(DocumentCharacteristicsChangedByImportEvent event) {
		onDocumentCharacteristicsChangedEvent(event, true);
	}
	
	/**
	 * Writes one record per project in the event, each in its own transaction, and each project
	 * computes the same characteristic diff. When the diff is empty the builder returns null and
	 * nothing is written for that project. A null or empty project list writes nothing at all.
	 */
	private void onDocumentCharacteristicsChangedEvent(final DuoDocumentCharacteristicsChangedEvent event, final boolean byImport) {
		List<Project> projects = event.getProjects();
		if (CollectionUtils.checkForValue(projects)) {
			for (final Project project : projects) {
				executeWithinTransaction(new ProjectHistoryManager() {			
					@Override
					public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
						// The diff is recomputed inside each project's transaction, using that
						// transaction's context for the lookups CharacteristicHistoryUtil does.
						StringBuilder charInfo = new CharacteristicHistoryUtil(ctx).getCharacteristicDifferences(event.getNewCharacteristics(), event.getOldCharacteristics());
						ProjectHistory historyRecord = null;
						if (charInfo.length() != 0) {
							historyRecord = getHistoryRecord(event.getOperator(), event.getEventId(), project.getObjectID(), event.getDocVersionId(),
									event.getTaskId(),
									new HistoryStringBuilder(dateFormat)
							.append(byImport ? "On Import " : "")
							.append("Characteristics of Document \"").append(event.getDocument().getName())
							.append("\" were changed:")
							.append(charInfo)
							.toString());
						}						
						return historyRecord;						
					}
				});
			}
		}
	}

	/**
	 * Loads the owning document by the version's document ID only to get its name, and writes the
	 * version counter next to it.
	 */
	@Override
	public void onDocVersionRemovedEvent(final DocVersionRemovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				DocVersion docVer = event.getDocVersion();
				Document document = new Document();
				new DocumentDB().load(ctx, docVer.getDocumentID(), document);
				return getHistoryRecord(event,
						new HistoryStringBuilder(dateFormat)
						.append("Document \"").append(document.getName())
						.append("\" version ").append(docVer.getVersionCounter())
						.append(" was deleted from the Project")
						);
			}
		});
	}

	/**
	 * Writes nothing for this event.
	 */
	@Override
	public void onDocVersionRemovedFromDBEvent(final DocVersionRemovedFromDBEvent event) {
	}

	/**
	 * Example: three purged versions give 'Document "D" versions were purged. Maximum amount of
	 * versions for this document was reached, 3 versions were purged'.
	 */
	@Override
	public void onDocVersionPurgeVersionsEvent(final DocVersionPurgeVersionsEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				DocVersion docVer = event.getDocVersion();
				Document document = new Document();
				new DocumentDB().load(ctx, docVer.getDocumentID(), document);
				String msg = "Maximum amount of versions for this document was reached, " + event.getNrVersionsPurges() + " versions were purged";

				return getHistoryRecord(event,                 
						new HistoryStringBuilder(dateFormat)
						.append("Document \"").append(document.getName())
						.append("\" versions were purged. " + msg)
						);
			}
		});
	}
	
	/**
	 * Null-safe variant for views. A null view adds nothing, so callers can pass a lookup result
	 * without checking it.
	 */
	private void appendDocumentVersionDetails(HistoryStringBuilder hsb, DocVersionView dvv) {
		if (dvv != null) {
			appendDocumentVersionDetails(hsb, dvv.getDoc().getName(), dvv.getDocVersion()); 
		}
	}
	
	/**
	 * Writes 'Document "name"' when a name is given, and ' version N' when a version is given. For
	 * revisions above zero it adds the revision letter from DocVersion.getRevisionLetter in
	 * parentheses. Example: name 'Box' with counter 4 and revision 0 gives 'Document "Box" version
	 * 4'. A null version, as the structured-content texts pass, leaves only the name.
	 */
	private void appendDocumentVersionDetails(HistoryStringBuilder hsb, String docName, DocVersion docVersion) {
		if (StringUtils.checkForValue(docName)) {
			hsb.append("Document \"").append(docName).append("\"");
		}
		if (null != docVersion) {
			hsb.append(" version ").append(docVersion.getVersionCounter());
			// Revision 0 gets no letter, so only versions that have been revised show the extra
			// part.
			if (docVersion.getRevision() > 0) {
				hsb.append(" (").append(DocVersion.getRevisionLetter(docVersion.getRevision())).append(")");
			}
		}
	}

	/**
	 * A null folder and a folder without a name are both written as "Project Documents", with the
	 * quotes included.
	 */
	private void addFolderDetails(HistoryStringBuilder hsb, Folder folder) {
		if (folder != null && StringUtils.checkForValue(folder.getName())) {
			hsb.append("Folder \"").append(folder.getName()).append("\"");
		} else {
			hsb.append("\"Project Documents\"");
		}
	}

	/**
	 * The text is the version description from the view, followed by the BOM count, for example
	 * 'Document "A" version 2 added to the BOM with count 5'.
	 */
	@Override
	public void onBOMAddedEvent(final BOMAddedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				appendDocumentVersionDetails(hsb, event.getDocVersionView());
				hsb.append(" added to the BOM with count ")
				   .append(event.getDocBom().getCount());
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Same view description as for additions, followed by ' deleted from the BOM'. No count is
	 * given.
	 */
	@Override
	public void onBOMDeletedEvent(final BOMDeletedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				appendDocumentVersionDetails(hsb, event.getDocVersionView());
				hsb.append(" deleted from the BOM");
				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Reports only the new count, with no old value, for example 'Document "A" version 2 count
	 * changed. New value: 3'.
	 */
	@Override
	public void onBOMChangedEvent(final BOMChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				appendDocumentVersionDetails(hsb, event.getDocVersionView());
				hsb.append(" count changed. New value: ").append(event.getDocBom().getCount());
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	/**
	 * Plain characteristics change; the import variant adds ' by import' after the headline.
	 */
	@Override
	public void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent event) {
		onProjectCharacteristicsChangedEvent(event, false);
	}
	
	@Override
	public void onProjectCharacteristicsChangedByImportEvent(ProjectCharacteristicsChangedByImportEvent event) {
		onProjectCharacteristicsChangedEvent(event, true);
	}

	/**
	 * Returns null, so nothing is written, when CharacteristicHistoryUtil finds no differing
	 * characteristic.
	 */
	private void onProjectCharacteristicsChangedEvent(final DuoProjectCharacteristicsChangedEvent event, final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				StringBuilder charInfo = new CharacteristicHistoryUtil(ctx).getCharacteristicDifferences(event.getNewCharacteristics(), event.getOldCharacteristics());
				ProjectHistory projectHistory = null;
				if (charInfo.length() != 0) {
					projectHistory = getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
					.append("Project Characteristics were changed")
					.append(byImport ? " by import" : "")
					.append(":")
					.append(charInfo)
					);
				}
				return projectHistory;
			}
		});
	}


	/**
	 * Plain due-date change; the import variant starts its text with 'On import '.
	 */
	@Override
	public void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent event) {
		onProjectDueDateChangedEvent(event, false);
	}
	
	@Override
	public void onProjectDueDateChangedByImportEvent(ProjectDueDateChangedByImportEvent event) {
		onProjectDueDateChangedEvent(event, true);
	}
	
	/**
	 * A due date whose milliseconds equal BaseAttrValue.zeroTime is reported as cleared. The new
	 * due date must not be null, because getTime is called on it directly.
	 */
	private void onProjectDueDateChangedEvent(final DuoProjectDueDateChangedEvent event, final boolean byImport) {
		executeWithinTransaction(new ProjectHistoryManager() {			
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				if (byImport) {
					hsb.append("On import ");
				}
				hsb.append("The Project Due Date ");
				// zeroTime works as the 'no date' sentinel. Its milliseconds are compared rather
				// than the objects themselves.
				if (event.getNewDueDate().getTime() != BaseAttrValue.zeroTime.getTime()) {	
					hsb.append("has been changed to: ").append(event.getNewDueDate());
				} else {
					hsb.append("has been cleared");
				}
				hsb.append(".");
				Project newProject = event.getNewProject();
				Project oldProject = event.getOldProject();
				// The attribute-based part comes from HistoryUtil.getAttributeDueDateString. It
				// receives the old and new due-date attribute IDs and offsets, and whether the
				// builder already has text.
				hsb.append(HistoryUtil.getAttributeDueDateString(oldProject.getDueDateAttributeID(), newProject.getDueDateAttributeID(), oldProject.getDueDateOffset(), newProject.getDueDateOffset(), hsb.hasValue()));					
				return getHistoryRecord(event, hsb);
			}
		});
	}
	
	/**
	 * Import variant of the initial due date. It says 'On Import the Project Due Date was set to'
	 * and adds the same attribute-based due-date part.
	 */
	@Override
	public void onInitialProjectDueDateByImport(InitialProjectDueDateByImportEvent event) {
		executeWithinTransaction((ctx, dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			hsb.append("On Import the Project Due Date ");
			if (event.getNewDueDate().getTime() != BaseAttrValue.zeroTime.getTime()) {	
				hsb.append("was set to: ").append(event.getNewDueDate());
			} else {
				hsb.append("was cleared");
			}
			hsb.append(".");
			Project newProject = event.getNewProject();
			Project oldProject = event.getOldProject();
			hsb.append(HistoryUtil.getAttributeDueDateString(oldProject.getDueDateAttributeID(), newProject.getDueDateAttributeID(), oldProject.getDueDateOffset(), newProject.getDueDateOffset(), hsb.hasValue()));	
			return getHistoryRecord(event, hsb);			
		});
	}

	/**
	 * Initial due date without import. The wording is 'was set to' or 'was cleared' rather than
	 * 'has been changed to'.
	 */
	@Override
	public void onInitialProjectDueDate(InitialProjectDueDateEvent event) {
		executeWithinTransaction((ctx, dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			hsb.append("The Project Due Date ");
			if (event.getNewDueDate().getTime() != BaseAttrValue.zeroTime.getTime()) {	
				hsb.append("was set to: ").append(event.getNewDueDate());
			} else {
				hsb.append("was cleared");
			}
			hsb.append(".");
			Project newProject = event.getNewProject();
			Project oldProject = event.getOldProject();
			hsb.append(HistoryUtil.getAttributeDueDateString(oldProject.getDueDateAttributeID(), newProject.getDueDateAttributeID(), oldProject.getDueDateOffset(), newProject.getDueDateOffset(), hsb.hasValue()));	
			return getHistoryRecord(event, hsb);			
		});
	}

	/**
	 * Plain status change; the import variant puts 'On Import<br/>' before the new status.
	 */
	@Override
	public void onProjectStatusChangedEvent(ProjectStatusChangedEvent event) {
		onProjectStatusChangedEvent(event, false);
	}

	@Override
	public void onProjectStatusChangedByImportEvent(ProjectStatusChangedByImportEvent event) {
		onProjectStatusChangedEvent(event, true);
	}

	/**
	 * Loads the status by ID for its display name. The record also keeps the raw status ID in its
	 * extra info.
	 */
	private void onProjectStatusChangedEvent(final DuoProjectStatusChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			CustomProjectStatus status = new CustomProjectStatus();
			new ProjectStatusesDB().load(ctx, event.getNewStatusID(), status);
			ProjectHistory history = getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
					.append(byImport ? "On Import<br/>" : "").append("New status: ").append(status.getStatusName()));
			// extraInfo carries the status ID along with the text, so it is stored with the
			// record.
			history.setExtraInfo(event.getNewStatusID());
			return history;
		});
	}

	/**
	 * An initial status is logged as an ordinary status change.
	 */
	@Override
	public void onInitialProjectStatusEvent(InitialProjectStatusEvent event) {
		onProjectStatusChangedEvent(event);
	}

	@Override
	public void onInitialProjectStatusByImportEvent(InitialProjectStatusByImportEvent event) {
		onProjectStatusChangedByImportEvent(event);
	}

	/**
	 * Writes up to four kinds of records, each in its own transaction: one listing removed users,
	 * one listing removed groups or roles, one per user removed from a role and one per group
	 * removed from a role. Null entries in the role lists are skipped. The project is loaded by ID
	 * inside each transaction to get its name.
	 */
	@Override
	public void onProjectMemberRemovedEvent(final ProjectMemberRemovedEvent event) {
		if (CollectionUtils.checkForValue(event.getRemovedUsers())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following User(s) have been removed from the Project ").append(project.getName())
						.append(": ");

				for (final User user : event.getRemovedUsers()) {
					hsb.append(user.getName()).append("; ");
				}

				// Cuts the '; ' after the last name, so users A and B give 'A; B'. The list was
				// checked to be non-empty, so at least one separator is there.
				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		if (CollectionUtils.checkForValue(event.getRemovedGroups())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following Groups/Roles have been removed from the Project ").append(project.getName())
						.append(": ");

				for (final Group group : event.getRemovedGroups()) {
					hsb.append(group.getName()).append("; ");
				}

				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		// Role removals get one record per entry instead of a joined list, because each names both
		// the member and the role.
		if (CollectionUtils.checkForValue(event.getRemovedUsersInRoles())) {
			for (final ProjectUserMemberView userInRole : event.getRemovedUsersInRoles()) {
				if (null != userInRole) {
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						hsb.append("User \"").append(userInRole.getUserView().getUser().getName())
								.append("\" has been removed from Role \"")
								.append(userInRole.getRoleGroup().getName()).append("\" in Project \"")
								.append(project.getName()).append("\"");
						return getHistoryRecord(event, hsb);
					});
				}
			}
		}

		if (CollectionUtils.checkForValue(event.getRemovedGroupsInRoles())) {
			for (final ProjectGroupMemberView groupInRole : event.getRemovedGroupsInRoles()) {
				if (null != groupInRole) {
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						hsb.append("Group \"").append(groupInRole.getGroup().getName())
								.append("\" has been removed from Role \"")
								.append(groupInRole.getRoleGroup().getName()).append("\" in Project \"")
								.append(project.getName()).append("\"");
						return getHistoryRecord(event, hsb);
					});
				}
			}
		}
	}

	/**
	 * Plain invitation; the import variant affects only the group texts.
	 */
	@Override
	public void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent event) {
		onProjectMemberInvitedEvent(event, false);
	}

	@Override
	public void onProjectMemberInvitedByImportEvent(ProjectMemberInvitedByImportEvent event) {
		onProjectMemberInvitedEvent(event, true);
	}

	/**
	 * Follows the same four-part layout as onProjectMemberRemovedEvent. The import flag changes
	 * only the two group texts, ' by import: ' and ' by Import : '. The user texts read the same
	 * either way.
	 */
	private void onProjectMemberInvitedEvent(final DuoProjectMemberInvitedEvent event, final boolean byImport) {
		if (CollectionUtils.checkForValue(event.getInvitedUsers())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following User(s) have been invited to the Project ").append(project.getName())
						.append(": ");

				for (final User user : event.getInvitedUsers()) {
					hsb.append(user.getName()).append("; ");
				}

				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		if (CollectionUtils.checkForValue(event.getInvitedGroups())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following Groups/Roles have been invited to the Project ").append(project.getName())
						.append(byImport ? " by import: " : ": ");

				for (final Group group : event.getInvitedGroups()) {
					hsb.append(group.getName()).append("; ");
				}

				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		// Each user invited into a role gets its own record naming the role, for example 'U was
		// assigned to R Role.'.
		if (CollectionUtils.checkForValue(event.getInvitedUsersInRoles())) {
			for (final ProjectUserMemberView userInRole : event.getInvitedUsersInRoles()) {
				if (null != userInRole) {
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
								.append("Following User has been invited to the Project ").append(project.getName())
								.append(": ").append(userInRole.getUserView().getUser().getName())
								.append(" was assigned to ").append(userInRole.getRoleGroup().getName())
								.append(" Role.");
						return getHistoryRecord(event, hsb);
					});
				}
			}
		}

		if (CollectionUtils.checkForValue(event.getInvitedGroupsInRoles())) {
			for (final ProjectGroupMemberView groupInRole : event.getInvitedGroupsInRoles()) {
				if (null != groupInRole) {
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						hsb.append("Following Group has been invited to the Project ").append(project.getName())
								.append(byImport ? " by Import : " : ": ");
						hsb.append(groupInRole.getGroup().getName()).append(" was assigned to ")
								.append(groupInRole.getRoleGroup().getName()).append(" Role.");
						// When the group role assignment has a chosen representative user, a
						// sentence naming that user is added.
						if (null != groupInRole.getAssigneeUser()) {
							hsb.append(
									" User " + groupInRole.getAssigneeUser().getName() + " was chosen as the Group " +
											"representative for this Group Role Assignment.");
						}

						return getHistoryRecord(event, hsb);
					});
				}
			}
		}
	}

	/**
	 * The folder name comes straight from the event, with no lookup.
	 */
	@Override
	public void onFolderAddedEvent(final FolderAddedEvent event) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Folder \"")
				.append(event.getFolder().getName()).append("\" was added to the Project.")));
	}

	/**
	 * Reports a rename and/or a change of the folder's push-through configuration, its lan config
	 * ID. A config that is set is loaded by ID for its name, and an empty one is reported as
	 * removed. When neither changed the text is empty and no record is written.
	 */
	@Override
	public void onFolderChangedEvent(final FolderChangedEvent event) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			Folder newFolder = event.getNewFolder();
			Folder oldFolder = event.getOldFolder();
			if (!Objects.equals(newFolder.getName(), oldFolder.getName())) {
				hsb.append("The name of folder \"").append(oldFolder.getName())
						.append("\" was changed to \"").append(newFolder.getName()).append("\".<br/>");
			}

			// Compares the config IDs null-safely, so a change from null to empty also counts as a
			// change.
			if (!Objects.equals(newFolder.getLanConfig(), oldFolder.getLanConfig())) {
				if (StringUtils.checkForValue(newFolder.getLanConfig())) {
					PushThroughconfig config = new PushThroughconfig();
					(new PushThroughconfigDB()).load(ctx, newFolder.getLanConfig(), config);
					hsb.append("The push through configuration of \"").append(newFolder.getName())
							.append("\" was set to \"").append(config.getName()).append("\".");
				} else {
					hsb.append("The push through configuration of \"").append(newFolder.getName()).append("\" was removed.");
				}

			}

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Mirror of onFolderAddedEvent for removals, again with the name taken from the event.
	 */
	@Override
	public void onFolderDeletedEvent(final FolderDeletedEvent event) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Folder \"")
				.append(event.getFolder().getName()).append("\" was removed from the Project.")));
	}

	/**
	 * Plain manager change; the import variant adds ' by import' at the end.
	 */
	@Override
	public void onProjectManagerChangedEvent(ProjectManagerChangedEvent event) {
		onProjectManagerChangedEvent(event, false);
	}

	@Override
	public void onProjectManagerChangedByImportEvent(ProjectManagerChangedByImportEvent event) {
		onProjectManagerChangedEvent(event, true);
	}

	/**
	 * A null new manager group means a user became manager. Otherwise the group is written as Role
	 * or Group, depending on isRole.
	 */
	private void onProjectManagerChangedEvent(final DuoProjectManagerChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder sb = new HistoryStringBuilder(dateFormat).append("The project manager was changed to ");
			if (event.getNewPMGroup() == null) {
				sb.append("User \"").append(event.getNewPMUser().getDisplayNameAndUserId()).append("\"");
			} else {
				if (event.getNewPMGroup().isRole()) {
					sb.append("Role \"");
				} else {
					sb.append("Group \"");
				}

				sb.append(event.getNewPMGroup().getName()).append("\"");
			}

			if (byImport) {
				sb.append(" by import");
			}

			return getHistoryRecord(event, sb);
		});
	}

	/**
	 * Plain salesperson change; the import variant adds ' on import' at the end.
	 */
	@Override
	public void onSalesPersonChangedEvent(SalesPersonChangedEvent event) {
		onSalesPersonChangedEvent(event, false);
	}

	@Override
	public void onSalesPersonChangedByImportEvent(SalesPersonChangedByImportEvent event) {
		onSalesPersonChangedEvent(event, true);
	}

	/**
	 * Any new salesperson ID that is not in ID form, including null or empty, is reported as a
	 * removal. A valid ID is loaded as a user and shown with getDisplayNameAndUserId.
	 */
	private void onSalesPersonChangedEvent(final DuoSalesPersonChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			String newSalesPersonID = event.getNewProject().getSalespersonID();
			hsb.append("Project ").append("\"").append(event.getNewProject().getName()).append("\" ");
			// isIDFormat decides between a change and a removal, so a stray non-ID value never
			// triggers a user lookup.
			if (IdGenerator.isIDFormat(newSalesPersonID)) {
				User user = new User();
				new UserDB().load(ctx, newSalesPersonID, user);
				hsb.append("Salesperson changed to ").append("\"").append(user.getDisplayNameAndUserId()).append("\"");
			} else {
				hsb.append("Salesperson has been removed");
			}

			if (byImport) {
				hsb.append(" on import");
			}

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Plain customer change; the import variant adds ' on import' at the end.
	 */
	@Override
	public void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent event) {
		onProjectCustomerChangedEvent(event, false);
	}

	@Override
	public void onProjectCustomerChangedByImportEvent(ProjectCustomerChangedByImportEvent event) {
		onProjectCustomerChangedEvent(event, true);
	}

	/**
	 * Names the project by its old name. The customer is shown by its legal name, followed by
	 * '/location' when the new location ID is a valid ID, for example 'Project "P" Customer
	 * changed to "C/L" on import'.
	 */
	private void onProjectCustomerChangedEvent(final DuoProjectCustomerChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			String newCustomerID = event.getNewProject().getCustomerID();
			String newLocationID = event.getNewProject().getLocationID();
			hsb.append("Project ").append("\"").append(event.getOldProject().getName()).append("\" ");
			if (!IdGenerator.isIDFormat(newCustomerID)) {
				hsb.append("Customer has been removed");
			} else {
				hsb.append("Customer changed to ").append("\"");
				Company customer = new Company();
				new CompanyDB().load(ctx, newCustomerID, customer);
				hsb.append(customer.getLegalName());
				// The location is reported only together with a customer. A location without a
				// valid customer ID falls under the removal branch.
				if (IdGenerator.isIDFormat(newLocationID)) {
					Location location = new Location();
					new LocationDB().load(ctx, newLocationID, location);
					hsb.append("/").append(location.getName());
				}

				hsb.append("\"");
			}

			if (byImport) {
				hsb.append(" on import");
			}

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Plain information change; the import variant adds an 'On import' line at the end.
	 */
	@Override
	public void onProjectInformationChangedEvent(ProjectInformationChangedEvent event) {
		onProjectInformationChangedEvent(event, false);
	}

	@Override
	public void onProjectInformationChangedByImportEvent(ProjectInformationChangedByImportEvent event) {
		onProjectInformationChangedEvent(event, true);
	}

	/**
	 * Starts with the new project name, then adds one dashed line for each changed field among
	 * name, description and priority. An absent priority is shown as 'Default'. The header is
	 * appended before any comparison, so it is stored even when none of the three fields differ.
	 */
	private void onProjectInformationChangedEvent(final DuoProjectInformationChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			String origName = event.getOldProject().getName();
			String newName = event.getNewProject().getName();
			String origDesc = event.getOldProject().getDescription();
			String newDesc = event.getNewProject().getDescription();
			Optional<ProjectPriority> origWFEnginePriority = event.getOldProject().getProjectPriority();
			Optional<ProjectPriority> newWFEnginePriority = event.getNewProject().getProjectPriority();
			// String.format puts the new name into the header, so a renamed project is introduced
			// under its new name.
			hsb.append(String.format("Project \"%s\": ", newName));
			if (!Objects.equals(origName, newName)) {
				hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Name", origName, newName, false));
			}

			if (!Objects.equals(origDesc, newDesc)) {
				hsb.addNewLineWithDash()
						.append(HistoryUtil.getGenericFieldChangeString("Description", origDesc, newDesc, false));
			}

			// Optional.equals compares both presence and value, so going from no priority to one
			// counts as a change.
			if (!Objects.equals(origWFEnginePriority, newWFEnginePriority)) {
				String fromWFEnginePriorityHistoryValue = origWFEnginePriority.map(ProjectPriority::readableHistoryValue)
						.orElse("Default");
				String toWFEnginePriorityHistoryValue = newWFEnginePriority.map(ProjectPriority::readableHistoryValue)
						.orElse("Default");
				hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Project Priority",
						fromWFEnginePriorityHistoryValue, toWFEnginePriorityHistoryValue, false));
			}

			if (byImport) {
				hsb.addNewLine().append("On import");
			}

			return getHistoryRecord(event, hsb);
		});
	}

    /**
     * Writes nothing when appendPermissionHistoryMessage finds no permission line to report. The
     * role part is added only when the event names a role.
     */
    @Override
    public void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("User ")
                        .append(event.getUser().getDisplayNameAndUserId());
                if (event.getRole() != null) {
                    hsb.append(" in role \"").append(event.getRole().getName()).append("\"");
                }
                hsb.append(" permission changed");
                if (appendPermissionHistoryMessage(hsb, event)) {
                    // there are some permissions changes
                    return getHistoryRecord(event, hsb);
                }
                return null;
            }
        });
    }

    /**
     * Plain group permission change; the import variant adds ' by import' after 'permission
     * changed'.
     */
    @Override
    public void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent event) {
        onGroupMemberPermissionsChangedEvent(event, false);
    }

    @Override
    public void onGroupMemberPermissionsChangedByImportEvent(GroupMemberPermissionsChangedByImportEvent event) {
        onGroupMemberPermissionsChangedEvent(event, true);
    }

    /**
     * The header names the member as Role or Group, depending on isRole, followed by the role it
     * is held in if any. It returns null when no permission line is produced.
     */
    private void onGroupMemberPermissionsChangedEvent(DuoGroupMemberPermissionsChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append(event.getGroup().isRole() ? "Role \"" : "Group \"")
                        .append(event.getGroup().getName()).append("\"");
                if (event.getRole() != null) {
                    hsb.append(" in Role \"").append(event.getRole().getName()).append("\"");
                }
                hsb.append(" permission changed").append(byImport ? " by import" : "");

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
        boolean changed = false;
        if (event.getFolder() != null) {
            hsb.append(" on folder \"").append(event.getFolder().getName()).append("\"");
        }
        // The colon is written before it is known whether any line follows. Callers drop the whole
        // record when false is returned, so a bare colon is never stored.
        hsb.append(":");

        Map<String, Boolean> permDiff = event.getPermissionDifferences();
        // Walks the permissions in Permission.Actions display order rather than map order, so the
        // lines always come out in the same sequence. Keys missing from the difference map are
        // skipped. Example: {"X": true, "Change Task": false} with a folder set gives only '<br/>-
        // X permission granted' and returns true. Without a folder both lines appear.
        for (String key : Permission.Actions.getDisplayOrder()) {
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

    /**
     * Names the child project from the event, for example 'Project "C" was added as Child
     * Project'. No lookup is done.
     */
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

    /**
     * Removal counterpart of onChildRelationAddedEvent.
     */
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

    /**
     * Names the parent project from the event, with the same wording pattern as the child relation
     * texts.
     */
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

    /**
     * Removal counterpart of onParentRelationAddedEvent.
     */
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

    /**
     * The URL part is added only when the event carries one, for example 'Project "P"
     * created/updated on "url" by system (automatically)'.
     */
    @Override
    public void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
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

    /**
     * Builds the system history entry for a lifecycle type: 'Template' or 'Project', the name in
     * quotes, then the type's label, for example 'Template "T" was restored'. A comment
     * contributes its optional text. Without a comment, or when its text is empty, null is stored.
     */
    private SystemHistory getProjectLifeCycleMethod(ProjectLifeCycleType type, Operator operator,
            HistoryVersionComment comment, Project project, String dateFormat) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
        hsb.append(project.isTemplate() ? "Template" : "Project")
                .append(" \"").append(project.getName()).append("\" was ")
                .append(type.getLabel());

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
     * Writes a project record with the creation summary and a system record for the CREATED
     * lifecycle, in that order and in one transaction. The summary lists the source project or
     * template, the name, the manager (user or group) and, when present, salesperson, customer,
     * location and description. Each item ends in '<br/>'.
     */
    private void onProjectCreatedEvent(DuoProjectCreatedEvent event, boolean byImport) {
        executeWithinTransaction(Arrays.asList(
                (ProjectHistoryManager) (ctx, dateFormat) -> {
                    HistoryStringBuilder hsb = new HistoryStringBuilder();
                    Project project = event.getProject();
                    if (byImport) {
                        hsb.append("On Import").append("<br/>");
                    }
                    // A source project is present only when the project was made from another one.
                    // isTemplate decides whether it is called Template or Project.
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
                    // A null manager group means a user manages the project, so getPMUser must
                    // then be set.
                    if (event.getPMGroup() == null) {
                        hsb.append("User: ").append(event.getPMUser().getDisplayNameAndUserId());
                    } else {
                        hsb.append("Group: ").append(event.getPMGroup().getName());
                    }
                    hsb.append("<br/>");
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

    /**
     * Writes the project record 'Project deleted' plus a DELETED system record. No comment is
     * passed for the system entry.
     */
    @Override
    public void onProjectDeletedEvent(ProjectDeletedEvent event) {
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

    /**
     * Writes only a system record, carrying the event's comment. No project history line is
     * written for imports.
     */
    @Override
    public void onProjectImportedEvent(ProjectImportedEvent event) {
        executeWithinTransaction(Arrays.asList(
                (SystemHistoryManager) (ctx, dateFormat) -> {
                    return getProjectLifeCycleMethod(ProjectLifeCycleType.IMPORTED, event.getOperator(), event.getComment(),
                            event.getProject(), dateFormat);
                }
        ));
    }

    /**
     * Writes the project record 'Project restored' plus a RESTORED system record, together in one
     * transaction.
     */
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

    /**
     * Plain task status change; the import variant adds ' on import' after the operator part.
     */
    @Override
    public void onTaskStatusChangedEvent(TaskStatusChangedEvent event) {
        onTaskStatusChangedEvent(event, false);
    }

    @Override
    public void onTaskStatusChangedByImportEvent(TaskStatusChangedByImportEvent event) {
        onTaskStatusChangedEvent(event, true);
    }

    /**
     * Builds 'Task "T" status was changed to "S" by ...'. The operator part comes from
     * appendOperatorInfo, which needs ctx to load the user.
     */
    private void onTaskStatusChangedEvent(DuoTaskStatusChangedEvent event, boolean byImport) {
        executeWithinTransaction((ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

            ProjectWcTask task = event.getTask();
            hsb.append("Task \"").append(task.getName()).append("\" status was changed to \"").append(event.getStatus().getStatusName()).append("\"");
            // The operator is resolved before the import marker, so imports read 'by User X on
            // import'.
            appendOperatorInfo(ctx, hsb, event.getOperator());
            if (byImport) {
                hsb.append(" on import");
            }

            return getHistoryRecord(event, hsb);
        });
    }

    /**
     * The task name and the exception message come straight from the event. The exception must be
     * present, since its message is read.
     */
    @Override
    public void onTaskStatusChangeFailedEvent(TaskStatusChangeFailedEvent event) {
        executeWithinTransaction((ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

            ProjectWcTask task = event.getTask();
            ProjectWcTaskException exception = event.getException();
            hsb.append("The status of \"").append(task.getName()).append("\" task could not be changed due to ")
            .append(exception.getMessage());

            return getHistoryRecord(event, hsb);
        });
    }

    /**
     * Nothing is written when the owner ID did not change. The comparison uses Objects.equals, so
     * it is null-safe.
     */
    @Override
    public void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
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

    /**
     * Resolves the task owner. A non-ID owner means there is no assignee and gives '<nobody>'. A
     * group owner is loaded and shown as Role or Group. A user owner is loaded with
     * loadSimpleUserInfoById and shown with getDisplayNameAndUserId.
     */
    private void appendTaskAssigneeDetails(AppContext ctx, HistoryStringBuilder hsb, ProjectWcTask task) throws SQLException {
        // isOwnerGroup decides how the same ownerID field is read: as a group ID or as a user ID.
        if (IdGenerator.isIDFormat(task.getOwnerID())) {
            if (task.isOwnerGroup()) {
                // the ownerID is group ID
                Group group = new Group();
                new GroupDB().load(ctx, task.getOwnerID(), group);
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

    /**
     * The item's name is stored on the task type's checklist definition, which is loaded by the
     * item's checklist ID. The task's item supplies only the checked flag.
     */
    @Override
    public void onTaskChecklistChangedEvent(TaskChecklistChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                ProjectWcTask task = event.getTask();
                ProjectWcTaskChecklistItem item = event.getChecklistItem();
                // The definition is loaded into a fresh object, and getItemName below reads from
                // it.
                WcTaskTypeChecklistItem checkListItem = new WcTaskTypeChecklistItem();
                (new WcTaskTypeChecklistItemDB()).load(ctx, item.getChecklistID(), checkListItem);

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("The checklist item \"")
                        .append(checkListItem.getItemName())
                        .append("\" in the checklist of Task \"")
                        .append(task.getName()).append("\" was ");
                if (item.isIsChecked()) {
                    hsb.append("checked.");
                } else {
                    hsb.append("unchecked.");
                }

                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Plain task creation; the import variant starts with a 'Task creation on Import' line.
     */
    @Override
    public void onTaskCreatedEvent(TaskCreatedEvent event) {
        onTaskCreatedEvent(event, false);
    }

    @Override
    public void onTaskCreatedByImportEvent(TaskCreatedByImportEvent event) {
        onTaskCreatedEvent(event, true);
    }

    /**
     * Loads the creator by ID. The lines are: the optional import header, the creation sentence,
     * the description if set, the predecessors with an optional note about linking their
     * documents, the assignee, and then the dates and lead time from appendTaskTimestampDetails.
     */
    private void onTaskCreatedEvent(DuoTaskCreatedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
                User user = new UserDB().loadSimpleUserInfoById(ctx, event.getTaskCreatorID());
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                ProjectWcTask task = event.getTask();

                if (byImport) {
                   hsb.append("Task creation on Import").addNewLine();
                }
                hsb.append("Task \"")
                        .append(task.getName())
                        .append("\" has been created by User ")
                        .append(user.getDisplayNameAndUserId());
                if (StringUtils.checkForValue(task.getDescription())) {
                    hsb.addNewLine().append("Description: ").append(task.getDescription());
                }
                if (CollectionUtils.checkForValue(task.getPredecessors())) {
                    try {
                        hsb.addNewLine().append("With predecessor(s): ");

                        // The IDs come from the task's relations. Names come from loading those
                        // tasks, and the loaded order decides the listed order.
                        Vector<String> taskIds = new Vector<>();
                        Vector<ProjectWcTaskView> tasks = new Vector<>();
                        for (WcTaskRelation relation : task.getPredecessors()) {
                            taskIds.add(relation.getPredecessorID());
                        }
                        (new ProjectWcTaskMgrDB()).loadWcTasksByIds(ctx, taskIds, tasks);
                        addPredecessorsToString(hsb, tasks);
                        if (task.getLinkPredecsDocs()) {
                            hsb.addNewLine().append("Predecessor documents will be linked");
                        }
                    } catch (Exception e) {
                        // Any failure while listing predecessors is rethrown with this method's
                        // tag, and ProjectHistoryManager.addToHistory then wraps it once more.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                "ProjectHistoryListener:onTaskCreatedEvent", e);
                    }
                }
                hsb.addNewLine().append("Assigned to: ");
                appendTaskAssigneeDetails(ctx, hsb, task);
                appendTaskTimestampDetails(ctx, hsb, task);
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * The due date shows '<no date>' for null or zero time. The attribute-based due-date text is
     * built against a null old attribute and offset 0, as for a new task. Lead time is printed as
     * days and hours.
     */
    private void appendTaskTimestampDetails(AppContext ctx, HistoryStringBuilder hsb, ProjectWcTask newTask) {
        hsb.append("<br/>Due Date: ");
        appendTimestamp(hsb, newTask.getDueDate());

        // HistoryUtil.getAttributeDueDateString gets hasValue, which tells it whether text is
        // already present in the builder.
        hsb.append(HistoryUtil.getAttributeDueDateString(null, newTask.getDueDateAttributeID(), 0L,
        newTask.getDueDateOffset(), hsb.hasValue()));

        hsb.append("<br/>Estimated Date: ");
        appendTimestamp(hsb, newTask.getEstimatedDate());
        hsb.append("<br/>Lead time: ").append(newTask.getLeadTimeDays()).append(" days, ").append(newTask.getLeadTimeHours()).append(" hours");
    }

    /**
     * Plain date change; the import variant starts with a 'Task Date changed by Import' line.
     */
    @Override
    public void onTaskDateChangedEvent(TaskDateChangedEvent event) {
        onTaskDateChangedEvent(event, false);
    }

    @Override
    public void onTaskDateChangedByImportEvent(TaskDateChangedByImportEvent event) {
        onTaskDateChangedEvent(event, true);
    }

    /**
     * Reports a changed due date, the attribute-based due-date part, the estimated date and the
     * lead time. Parts are separated by '<br/>' once there is text. When nothing differs and the
     * attribute helper adds nothing, only the import header remains, if there is one; otherwise
     * the empty text is skipped.
     */
    private void onTaskDateChangedEvent(DuoTaskDateChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
                ProjectWcTask oldTask = event.getOldTask();
                ProjectWcTask newTask = event.getNewTask();
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

                if (byImport) {
                    hsb.append("Task Date changed by Import").addNewLine();
                }

                // Timestamps are compared with Objects.equals, so null on one side counts as a
                // change and null on both sides does not.
                if(!Objects.equals(oldTask.getDueDate(), newTask.getDueDate())) {
                    appendTaskDateChangedSubstring(hsb, "Due Date changed from ", newTask.getName(), oldTask.getDueDate(), newTask.getDueDate());
                }
                // The attribute-based part is added whether or not the date itself changed,
                // because the attribute or offset may change on its own.
                hsb.append(HistoryUtil.getAttributeDueDateString(oldTask.getDueDateAttributeID(),
                            newTask.getDueDateAttributeID(),
                            oldTask.getDueDateOffset(),
                            newTask.getDueDateOffset(),
                            hsb.hasValue()));


                // The line break goes in only when earlier parts wrote text, so the first sentence
                // never starts with a break.
                if(!Objects.equals(oldTask.getEstimatedDate(), newTask.getEstimatedDate())){
                    if (hsb.hasValue()) {
                        hsb.append("<br/>");
                    }
                    appendTaskDateChangedSubstring(hsb, "Estimated Date changed from ", newTask.getName(), oldTask.getEstimatedDate(), newTask.getEstimatedDate());
                }

                // The lead time is compared as one value but printed split into days and hours,
                // old and new each in parentheses.
                if(oldTask.getLeadTime() != newTask.getLeadTime()) {
                    if (hsb.hasValue()) {
                        hsb.append("<br/>");
                    }
                    hsb.append("Task \"").append(newTask.getName()).append("\" Lead Time changed from ")
                            .append("(").append(oldTask.getLeadTimeDays()).append(" days, ").append(oldTask.getLeadTimeHours()).append(" hours)")
                            .append(" to ")
                            .append("(").append(newTask.getLeadTimeDays()).append(" days, ").append(newTask.getLeadTimeHours()).append(" hours)");
                }

                return getHistoryRecord(event,hsb);
            }
        });
    }

    /**
     * Example: 'Task "T" Due Date changed from <no date> to <new date>'. Nulls and the zero time
     * become '<no date>' through appendTimestamp.
     */
    private void appendTaskDateChangedSubstring(HistoryStringBuilder hsb, String label, String name, Timestamp oldTS, Timestamp newTS) {
        hsb.append("Task \"").append(name).append("\" ").append(label);
        appendTimestamp(hsb, oldTS);
        hsb.append(" to ");
        appendTimestamp(hsb, newTS);
    }

    /**
     * Null and the zero-time sentinel both print '<no date>'. Any other value is appended as a
     * Timestamp through the date-formatted builder.
     */
    private void appendTimestamp(HistoryStringBuilder hsb, Timestamp timestamp) {
        if(timestamp == null || Objects.equals(timestamp, BaseAttrValue.zeroTime)) {
            hsb.append("<no date>");
        } else {
            hsb.append(timestamp);
        }
    }
    /**
     * The task name comes from the event, followed by the operator part from appendOperatorInfo.
     */
    @Override
    public void onTaskDeletedEvent(TaskDeletedEvent event){
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"").
                        append(event.getTask().getName()).append("\" was deleted");
                appendOperatorInfo(ctx, hsb, event.getOperator());
                return getHistoryRecord(event,hsb);
            }
        });
    }

    /**
     * Writes one line per view, joined by '<br/>', and cuts the final '<br/>', which is 5
     * characters. Example: two views give 'Document "A" version 1<br/>Document "B" version 2'. A
     * null or empty list gives an empty builder, which the link handlers read as nothing to write.
     */
    private HistoryStringBuilder getDocumentInfo(List<DocVersionView> docVersionViewList) {
        HistoryStringBuilder docInfo = new HistoryStringBuilder();
        if (CollectionUtils.checkForValue(docVersionViewList)) {
            for(DocVersionView docVersionView : docVersionViewList) {
                appendDocumentVersionDetails(docInfo, docVersionView);
                docInfo.append("<br/>");
            }
            //remove the last line break
            docInfo.replace(docInfo.length()-5, docInfo.length(), "");
        }
        return docInfo;
    }

    /**
     * Plain document link; the import variant adds ' by import' after the task name.
     */
    @Override
    public void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent event) {
        onTaskDocumentLinkedEvent(event, false);
    }
    @Override
    public void onTaskDocumentLinkedByImportEvent(TaskDocumentLinkedByImportEvent event) {
        onTaskDocumentLinkedEvent(event, true);
    }
    /**
     * Returns null when no documents were given, so linking an empty set writes nothing.
     */
    private void onTaskDocumentLinkedEvent(DuoTaskDocumentLinkedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder docInfo = getDocumentInfo(event.getDocuments());
                if (docInfo.length() == 0) {
                    return null;
                }

                ProjectWcTask task = event.getTask();
                if (byImport) {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Following documents were linked to Task \"")
                            .append(task.getName()).append("\"").append(" by import<br/>").append(docInfo.toString()));}
                else {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Following documents were linked to Task \"")
                            .append(task.getName()).append("\"<br/>")
                            .append(docInfo.toString()));
                }
            }
        });
    }


    /**
     * Plain document unlink; the import variant adds ' by import' after the task name.
     */
    @Override
    public void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent event) {
        onTaskDocumentUnlinkedEvent(event, false);
    }
    @Override
    public void onTaskDocumentUnlinkedByImportEvent(TaskDocumentUnlinkedByImportEvent event) {
        onTaskDocumentUnlinkedEvent(event, true);
    }
    /**
     * Mirror of the link handler: it returns null for an empty document list and otherwise lists
     * the unlinked versions.
     */
    private void onTaskDocumentUnlinkedEvent(DuoTaskDocumentUnlinkedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder docInfo = getDocumentInfo(event.getDocuments());
                if (docInfo.length() == 0) {
                    return null;
                }
                ProjectWcTask task = event.getTask();
                if (byImport) {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                            .append("Following documents were unlinked from Task \"")
                            .append(task.getName()).append("\"").append(" by import<br/>").append(docInfo.toString()));
                }
                else {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                            .append("Following documents were unlinked from Task \"").append(task.getName()).append("\"<br/>")
                            .append(docInfo.toString()));
                }
            }
        });
    }

    /**
     * Plain predecessors change; the import variant adds ' by import' after the headline.
     */
    @Override
    public void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent event) {
        onTaskPredecessorsChangedEvent(event, false);
    }
    @Override
    public void onTaskPredecessorsChangedByImportEvent(TaskPredecessorsChangedByImportEvent event) {
        onTaskPredecessorsChangedEvent(event, true);
    }

    /**
     * Reads the current predecessors from the database rather than from the event, then compares
     * the two ID lists. The lists count as unchanged when they have the same size and the old list
     * contains every new ID. For example, old [a,b] and new [b,a] write nothing, while old [a] and
     * new [a,b] write a record.
     */
    private void onTaskPredecessorsChangedEvent(DuoTaskPredecessorsChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws Exception {
                Vector<ProjectWcTask> newPredecessorsVector = new Vector<>();
                // The new state is loaded inside the transaction, so the comparison uses what is
                // stored at that moment.
                new ProjectWcTaskMgrDB().loadTaskPredecessors(ctx, event.getTask().getObjectID(), newPredecessorsVector);

                Vector<String> origPredecessorsIDs = ProjectWcTask.getTaskIDsFromVector(event.getOldPredecessorsList());
                Vector<String> newPredecessorsIDs = ProjectWcTask.getTaskIDsFromVector(newPredecessorsVector);

                // The order of predecessors is ignored, because only the size and containment are
                // tested.
                if (origPredecessorsIDs.size() == newPredecessorsIDs.size() && origPredecessorsIDs.containsAll(newPredecessorsIDs)) {
                    return null;
                }

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"");
                hsb.append(event.getTask().getName());
                hsb.append("\" changed predecessors");
                if (byImport) {
                    hsb.append(" by import");
                }
                hsb.addNewLine().append("Old predecessors: ");
                addPredecessorsToString(hsb, event.getOldPredecessorsList());
                hsb.addNewLine().append("New predecessors: ");
                addPredecessorsToString(hsb, newPredecessorsVector);
                return getHistoryRecord(event, hsb);
            }

        });
    }


    private void addPredecessorsToString(HistoryStringBuilder hsb, List<? extends ProjectWcTask> predecessorsList) {
        if(!CollectionUtils.checkForValue(predecessorsList)) {
            hsb.append("<none>");
        } else {
            for (ProjectWcTask oldPredecessor : predecessorsList) {
                hsb.append(oldPredecessor.getName());
                hsb.append(", ");
            }
            hsb.setLength(hsb.length()-2);
        }
    }

    /**
     * Plain specification change; the import variant prefixes each line with 'After import'.
     */
    @Override
    public void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent event) {
        onTaskSpecificationChangedEvent(event, false);
    }

    @Override
    public void onTaskSpecificationChangedByImportEvent(TaskSpecificationChangedByImportEvent event) {
        onTaskSpecificationChangedEvent(event, true);
    }

    /**
     * Puts the task name on its own line, followed by attribute lines with the label
     * 'Specification'.
     */
    private void onTaskSpecificationChangedEvent(DuoTaskSpecificationChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Task \"").append(event.getNewTask().getName()).append("\"")
                        .addNewLine().append(constructAttributeInformation(dateFormat, event.getChangedAttributes(), "Specification", byImport)));
            }
        });
    }

    /**
     * All names come from the event. No lookup is possible for the deleted document.
     */
    @Override
    public void onTaskDocRefClearedEvent(TaskDocRefClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                Document document = event.getDocument();
                Attribute attribute = event.getAttribute();
                ProjectWcTask task = event.getTask();
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Task \"")
                                .append(task.getName()).append("\" Specification \"")
                                .append(attribute.getName()).append("\": document \"")
                                .append(document.getName()).append("\" is removed because the document is deleted"));
            }
        });
    }

    /**
     * Plain information change; the import variant starts with a 'Task Information changed by
     * Import' line.
     */
    @Override
    public void onTaskInformationChangedEvent(TaskInformationChangedEvent event) {
        onTaskInformationChangedEvent(event, false);
    }
    @Override
    public void onTaskInformationChangedByImportEvent(TaskInformationChangedByImportEvent event) {
        onTaskInformationChangedEvent(event, true);
    }
    /**
     * The task is always named, with the old and new name shown if it was renamed. The new
     * description is added when it changed, and a line is added when the option to link
     * predecessor documents was switched.
     */
    private void onTaskInformationChangedEvent(DuoTaskInformationChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                ProjectWcTask oldTask = event.getOldTask();
                ProjectWcTask newTask = event.getNewTask();

                String oldName = oldTask.getName();
                String newName = newTask.getName();
                String oldDescription = oldTask.getDescription();
                String newDescription = newTask.getDescription();

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                if (byImport) {
                    hsb.append("Task Information changed by Import").addNewLine();
                }
                if(Objects.equals(oldName, newName)) {
                    hsb.append("Task \"").append(newName).append("\"");
                } else {
                    hsb.append("Task \"").append(oldName).append("\" changed name: \"").append(newName).append("\"");
                }

                if(!Objects.equals(oldDescription, newDescription)) {
                    hsb.addNewLine().append("New description: ").append(newDescription);
                }

                // The text after 'Turned on/off' describes linking documents from predecessor
                // tasks when the task starts.
                if(oldTask.getLinkPredecsDocs() != newTask.getLinkPredecsDocs()) {
                    hsb.addNewLine().append("Turned ").append(newTask.getLinkPredecsDocs() ? "on" : "off").append(" option to automatically link Documents from predecessor Tasks when Task is started ");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }


    /**
     * Writes a record only for the transition tested below: the old status must equal one fixed
     * status ID and the new status must differ from another. Other transitions return null, so
     * nothing is written. The IDs are compared case-insensitively.
     */
    @Override
    public void onTaskStartedEvent(TaskStartedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                // Both status IDs must be non-null, since equalsIgnoreCase is called on them
                // directly.
                if (event.getOldTask().getStatusID().equalsIgnoreCase("00001_0000000001")
                        && !event.getNewTask().getStatusID().equalsIgnoreCase("00001_0000000003")) {
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"")
                            .append(event.getNewTask().getName()).append("\" was started");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                    return getHistoryRecord(event, hsb);
                }
                return null;
            }
        });
    }

    /**
     * Uses the real operator ID. A system or workflow user ID gives 'by system (automatically)'.
     * Any other ID is loaded and shown as 'by User' with getDisplayNameAndUserId.
     */
    private void appendOperatorInfo(AppContext ctx, HistoryStringBuilder hsb, Operator operator) throws SQLException {
        hsb.append(" by ");
        String userID = operator.getRealOperatorId();
        // This check runs before any lookup, so system and workflow operators never cost a user
        // load.
        if(User.isSysOrWorkflowUserID(userID)) {
            hsb.append("system (automatically)");
        } else {
            User user = new User();
            new UserDB().load(ctx, userID, user);
            hsb.append("User ").append(user.getDisplayNameAndUserId());
        }
    }

    /**
     * Writes a record only when the status moves into the status ID tested below from a different
     * one. A task that already had that status writes nothing.
     */
    @Override
    public void onTaskCompletedEvent(TaskCompletedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                // Checking the old status first makes repeated completion events for an already
                // completed task produce no record.
                if (!event.getOldTask().getStatusID().equalsIgnoreCase("00001_0000000003")) {
                    if (event.getNewTask().getStatusID().equalsIgnoreCase("00001_0000000003")) {
                        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"")
                                .append(event.getNewTask().getName()).append("\" was completed ");
                        if (event.getNewTask().isSigned()) {
                            hsb.append("with signature");
                        }
                        appendOperatorInfo(ctx, hsb, event.getOperator());
                        return getHistoryRecord(event, hsb);
                    }
                }
                return null;
            }
        });
    }


    /**
     * An error message from the event replaces the whole text. Otherwise the workflow name and the
     * operator are written.
     */
    @Override
    public void onWorkflowCanceledEvent(WorkflowCanceledEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                if(StringUtils.checkForValue(event.getErrorMessage())) {
                    hsb.append(event.getErrorMessage());
                } else {
                    hsb.append("Workflow \"").append(event.getWorkflow().getName()).append("\" was canceled");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Needs an error message. Without one the builder throws IllegalArgumentException, which
     * addToHistory wraps into a WebCenterRemoteException that leaves executeWithinTransaction.
     */
    @Override
    public void onWorkflowActionEvent(WorkflowActionEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                if(StringUtils.checkForValue(event.getErrorMessage())) {
                    hsb.append(event.getErrorMessage());
                } else {
                    // The exception text states what callers must supply. The surrounding handler
                    // does not catch it.
                    throw new IllegalArgumentException("Please use an error message specifying more details about the Workflow Action");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Names the rule from the event; no details of the executed actions are included.
     */
    @Override
    public void onRuleSucceededEvent(RuleSucceededEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Rule \"")
                        .append(event.getRule().getName()).append("\" was successfully executed"));
            }
        });
    }


    /**
     * Each action error message is followed by '<br/>', so the text ends with a line break.
     */
    @Override
    public void onRuleFailedEvent(RuleFailedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("Rule \"").append(event.getRule().getName()).append("\" has failed with message(s): <br/>");
                // Errors are listed in the order the event returns them, one per line.
                for(IActionError error : event.getErrors()) {
                    hsb.append(error.getMessage()).append("<br/>");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Names the executed script from the event, after a fixed prefix.
     */
    @Override
    public void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append("Executed JavaScript Rule Action: ").append(event.getScript().getName()));
            }
        });
    }

	/**
	 * The thread header comes from addDiscussionThreadDetails, followed by visibility and
	 * participants. No old participant list is passed, so a thread started with participants is
	 * reported as set to private.
	 */
	@Override
	public void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				addDiscussionThreadDetails(hsb, ctx, event);
				addDiscussionParticipantDetails(hsb, ctx, event.getThread(), event.getParticipants(), null, true);
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	/**
	 * Header for discussion records: 'Project Discussion' for project threads and 'Discussion' for
	 * others. Then ' in Task "T"' or ' about Document "D"' when a context name was found, followed
	 * by the subject and the message turned into plain text. Project threads have no context name,
	 * so they show only the subject and message.
	 */
	private void addDiscussionThreadDetails(HistoryStringBuilder hsb, AppContext ctx, DiscussionEvent event) throws SQLException {
		Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
		String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();
		// The thread's context type decides the label, and must not be null for the comparisons
		// below.
		if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
			hsb.append("Project Discussion");
		} else {
			hsb.append("Discussion");
		}

		// getDiscussionEventThreadDetails sets a context name only for document and task threads,
		// so this part is left out for project threads.
		if (StringUtils.checkForValue(threadContextName)) {
			String preposition = event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK ? " in " : " about ";
			hsb.append(preposition).append(threadContextType).append(" \"").append(threadContextName).append("\"");
		}
		if (StringUtils.checkForValue(threadSubject)) {
			hsb.append(". Subject: \"").append(threadSubject).append("\"");
		}
		if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
			// HTMLSanitizer turns the message HTML into plain text before it enters the history
			// HTML.
			hsb.append(". Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
		}
	}

	/**
	 * Reads the thread's current participants from the database after the change. If none are
	 * left, the thread is public. Otherwise, when there were no participants before, visibility is
	 * reported as private. Then the modified participants are split into users, groups and roles
	 * and listed under added or removed headings.
	 */
	private void addDiscussionParticipantDetails(HistoryStringBuilder hsb, AppContext ctx, DiscussionThread discusionThread, List<DiscussionParticipant> modifiedParticipants,
	                                             List<DiscussionParticipant> oldParticipants, boolean isAdded) throws SQLException {
		DiscussionParticipantMgrDB participantMgrDB = new DiscussionParticipantMgrDB();
		//Load participants from db, in case the loaded participant has email address as name
		List<DiscussionParticipant> loadedParticipants = participantMgrDB.loadDiscussionParticipants(ctx, discusionThread.getObjectID());

		// Removing the last participant therefore gives 'Visibility was set to Public' and no list
		// of the participants removed.
		if (loadedParticipants.isEmpty()) {
			hsb.append("<br/> Visibility was set to Public");    //NON-NLS
		} else {
			//Before adding the participant, the thread was public
			if (oldParticipants == null || oldParticipants.isEmpty()) {
				hsb.append("<br/> Visibility was set to Private");    //NON-NLS
			}

			// Roles are checked before groups when sorting below, so a role is never also listed
			// as a group.
			List<DiscussionParticipant> users = new ArrayList<>();
			List<DiscussionParticipant> groups = new ArrayList<>();
			List<DiscussionParticipant> roles = new ArrayList<>();
			// A participant without a name is replaced by the stored participant with the same
			// object ID, if one is found.
			for (DiscussionParticipant participant : modifiedParticipants) {
				//If we find the participant in db, then take name from db to avoid email
				if (!StringUtils.checkForValue(participant.getName())) {
					for (DiscussionParticipant loadedParticipant : loadedParticipants) {
						if (participant.getObjectID().equals(loadedParticipant.getObjectID())) {
							participant = loadedParticipant;
							break;
						}
					}
				}
				if (participant.isRole()) {
					roles.add(participant);
				} else if (participant.isGroup()) {
					groups.add(participant);
				} else {
					users.add(participant);
				}
			}
			if (!users.isEmpty()) {
				if (isAdded) {
					hsb.append("<br/>- Following User(s) have been added to the Participant List: ");    //NON-NLS
				} else {
					hsb.append("<br/>- Following User(s) have been removed from the Participant List: ");    //NON-NLS
				}

				// Users are shown through User.getDisplayNameAndUserId with first name, last name,
				// email and name. Each entry ends in '; '.
				for (DiscussionParticipant participant : users) {
					hsb.append(User.getDisplayNameAndUserId(true, participant.getFirstName(), participant.getLastName(), participant.getEmail(), participant.getName()))
							.append("; ");
				}
			}

			if (!groups.isEmpty()) {
				if (isAdded) {
					hsb.append("<br/>- Following Group(s) have been added to the Participant List: ");    //NON-NLS
				} else {
					hsb.append("<br/>- Following Group(s) have been removed from the Participant List: ");    //NON-NLS
				}
				for (DiscussionParticipant participant : groups) {
					hsb.append(participant.getName()).append("; ");
				}
			}

			if (!roles.isEmpty()) {
				if (isAdded) {
					hsb.append("<br/>- Following Role(s) have been added to the Participant List: ");    //NON-NLS
				} else {
					hsb.append("<br/>- Following Role(s) have been removed from the Participant List: ");    //NON-NLS
				}
				for (DiscussionParticipant participant : roles) {
					hsb.append(participant.getName()).append("; ");
				}
			}
		}
	}

	/**
	 * For project threads the context type name 'Project' is put in front. Other threads start
	 * with 'Discussion deleted', followed by the context and subject parts.
	 */
	@Override
	public void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
				String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();

				// Only project threads get the prefix. Document and task threads name their
				// context after 'Discussion deleted' instead.
				if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
					hsb.append(threadDetails.getA()).append(" ");
				}

				hsb.append("Discussion deleted");

				if (StringUtils.checkForValue(threadContextName)) {
					String preposition = event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK ? " in " : " about ";
					hsb.append(preposition).append(threadContextType).append(" \"").append(threadContextName).append("\"");
				}
				if (StringUtils.checkForValue(threadSubject)) {
					hsb.append(". Subject: \"").append(threadSubject).append("\"");
				}
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	/**
	 * Passes the old participants, so visibility is reported as private only when the thread had
	 * no participants before.
	 */
	@Override
	public void onDiscussionParticipantAddedEvent(DiscussionParticipantAddedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				addDiscussionThreadDetails(hsb, ctx, event);
				addDiscussionParticipantDetails(hsb, ctx, event.getThread(), event.getAddedParticipants(), event.getOldParticipants(), true);

				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	/**
	 * Same as the added handler with isAdded false, so the lists use the 'removed from' headings.
	 */
	@Override
	public void onDiscussionParticipantRemovedEvent(DiscussionParticipantRemovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				addDiscussionThreadDetails(hsb, ctx, event);
				addDiscussionParticipantDetails(hsb, ctx, event.getThread(), event.getRemovedParticipants(), event.getOldParticipants(), false);
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	/**
	 * Example for a task thread: 'New post in Task Discussion. Task: "T". Message: "hi"'. For
	 * project threads the subject follows the headline instead.
	 */
	@Override
	public void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
				String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();
				hsb.append("New post in ").append(threadContextType).append(" Discussion");

				if (StringUtils.checkForValue(threadSubject)) {
					hsb.append(": \"").append(threadSubject).append("\"");
				}
				if (StringUtils.checkForValue(threadContextName)) {
					hsb.append(". ").append(threadContextType).append(": \"").append(threadContextName).append("\".");
				}
				if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
					hsb.append(" Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
				}
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	/**
	 * Same layout as the post-added text, but the message part starts with '. ' instead of a
	 * space.
	 */
	@Override
	public void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
				String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();

				hsb.append("Post deleted in ").append(threadContextType).append(" Discussion");
				if (StringUtils.checkForValue(threadSubject)) {
					hsb.append(": \"").append(threadSubject).append("\"");
				}
				if (StringUtils.checkForValue(threadContextName)) {
					hsb.append(". ").append(threadContextType).append(": \"").append(threadContextName).append("\"");
				}
				if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
					hsb.append(". Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
				}
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	/**
	 * Shared by resolved and unresolved. The context type name goes in front for project, document
	 * and task threads, then the subject and the action word passed in, for example 'Project
	 * Discussion. Subject: "S" was Resolved'. Unlike the other discussion texts it leaves out the
	 * context name.
	 */
	private ProjectHistory onDiscussionThreadResolvedStatus(AppContext ctx, DiscussionEvent event, String dateFormat, String action) throws SQLException, Exception {
		HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
		Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
		String threadSubject = threadDetails.getC();
		// Threads of any other context type get no prefix and start with 'Discussion'.
		if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT ||
				event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.DOCUMENT ||
				event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK) {

			hsb.append(threadDetails.getA()).append(" ");
		}

		hsb.append("Discussion");
		if (StringUtils.checkForValue(threadSubject)) {
			hsb.append(". Subject: \"").append(threadSubject).append("\"");
		}
		hsb.append(" was ").append(action);

		if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
			hsb.append(". Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
		}
		return getHistoryRecordForDiscussion(event, hsb);
	}

	/**
	 * Passes 'Resolved' as the action word to the shared helper.
	 */
	@Override
	public void onDiscussionThreadResolvedEvent(DiscussionThreadResolvedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				return onDiscussionThreadResolvedStatus(ctx, event, dateFormat, "Resolved");
			}
		});
	}

	/**
	 * Passes 'Unresolved' as the action word to the shared helper.
	 */
	@Override
	public void onDiscussionThreadUnResolvedEvent(DiscussionThreadUnResolvedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				return onDiscussionThreadResolvedStatus(ctx, event, dateFormat, "Unresolved");
			}
		});
	}

	/**
	 * Returns the type name, the context name and the subject. Document threads give the subject
	 * and the document's name when it loads. Project threads give only the subject. Task threads
	 * give only the loaded task's name. Other context types get empty strings for all three, never
	 * null.
	 */
	private Triplet<String, String, String> getDiscussionEventThreadDetails(DiscussionEvent event, AppContext ctx) throws SQLException {
		String threadSubject = "", threadContextTypeName = "", threadContextName = "";
		switch (event.getThread().getThreadContextType()) {
			case PROJECT:
				threadContextTypeName = "Project";    //NON-NLS
				break;
			case DOCUMENT:
				threadContextTypeName = "Document";    //NON-NLS
				break;
			case TASK:
				threadContextTypeName = "Task";        //NON-NLS
				break;
			default:
				break;
		}
		// The lookups depend on the context type. Only document and task threads load anything
		// from the database.
		if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.DOCUMENT) {
			threadSubject = event.getThread().getSubject();
			Document contextDoc = new Document();
			// The context name stays empty when the document load returns false, and callers then
			// leave out the context part.
			if (new DocumentDB().load(ctx, event.getThread().getContextObjID(), contextDoc)) {
				threadContextName = contextDoc.getName();
			}
		} else if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
			threadSubject = event.getThread().getSubject();
		} else if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK) {
			ProjectWcTask contextTask = new ProjectWcTask();
			if (new ProjectWcTaskDB().load(ctx, event.getThread().getContextObjID(), contextTask)) {
				threadContextName = contextTask.getName();
			}
		}

		return new Triplet<>(threadContextTypeName, threadContextName, threadSubject);
	}

	/**
	 * Builds one project record per project and one version record per downloaded version, all in
	 * one transaction. For downloads by users who are not logged in, ' by: ' and the operator
	 * source are added to every text. Project records list several documents on separate lines, or
	 * describe a single document inline. Version records are written only where
	 * getFireHistoryDocVersionsForMultiProjEvent found an enabled project.
	 */
	@Override
	public void onDocumentDownloadedEvent(DocumentDownloadedEvent event) {
		List<HistoryManager> hrcList = new ArrayList<>();
		StringBuilder fromString = new StringBuilder();
		// fromString is built once and shared by the project and version texts, so they name the
		// same source.
		if (!event.isAuthenticatedUser()) {
			fromString.append(" by: ").append(event.getOperatorSource());
			if (Objects.equals(event.getOperator().getUserID(), "00001_0000000004")) { // workflow user
				String userNameMsgPart = event.getDownloadLinkGeneratorUserName().isPresent() ? " with name: " + event.getDownloadLinkGeneratorUserName().get() : "";
				// Only logs the warning. The records still use the operator exactly as the event
				// gives it.
				_logger.log(Level.WARNING, "The User who generated the download link" + userNameMsgPart + " could not be found, using Workflow User instead");
			}
		}

		//First create projectHistory records for each project
		Map<String, Map<String, DocVersion>> downloadedDocuments = DownloadedDocumentData.convertToProjectBasedMap(event.getDownloadedDocuments());
		// The outer map is keyed by project ID. Each project's inner map links a document name to
		// the downloaded version.
		for (final String projectID : downloadedDocuments.keySet()) {
			hrcList.add((ProjectHistoryManager) (ctx, dateFormat) -> {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				Map<String, DocVersion> documentDetails = downloadedDocuments.get(projectID);
				// With more than one document a list is written. Otherwise the single entry is
				// taken with iterator().next() and described inline.
				if (documentDetails.size() > 1) {
					hsb.append("Following documents were downloaded").append(fromString).append(":");
					for (String documentName : documentDetails.keySet()) {
						DocVersion docVersion = documentDetails.get(documentName);
						hsb.addNewLine();
						appendDocumentVersionDetails(hsb, documentName, docVersion);
					}
				} else {
					// Assumes each project in the map has at least one document, as the event's
					// project-based conversion provides.
					String documentName = documentDetails.keySet().iterator().next();
					DocVersion docVersion = documentDetails.get(documentName);
					appendDocumentVersionDetails(hsb, documentName, docVersion);
					hsb.append(" was downloaded").append(fromString);
				}
				return getHistoryRecord(event.getOperator(), event.getEventId(), projectID, null, null, hsb.toString());
			});
		}

		//Second create docVersionHistory records for each doc version, mark it as non-fire if we are already adding a project level record
		Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
		// Every downloaded version gets a writer. Whether it is actually stored depends on the
		// fire flag looked up for its ID.
		List<DownloadedDocumentData> dlDocDataList = event.getDownloadedDocuments();
		dlDocDataList.forEach(dlDocData -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder();
			appendDocumentVersionDetails(hsb, dlDocData.getDocumentName(), dlDocData.getDocVersion());
			hsb.append(" was downloaded").append(fromString);
			// The record attaches to the version's object ID. A version missing from the fire map
			// is not written.
			hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dlDocData.getDocVersion().getObjectID(), hsb, fireHistoryDocVersionIDs.get(dlDocData.getDocVersion().getObjectID())));

		});
		executeWithinTransaction(hrcList);
	}

	/**
	 * QualityInspectionUserReviewWriterUtil writes the text for the added case. The changed and
	 * deleted handlers use its other two methods.
	 */
	@Override
	public void onQualityInspectionUserReviewAddedEvent(QualityInspectionUserReviewAddedEvent event) {
		onQualityInspectionUserReviewEvent(event, (hsb) -> QualityInspectionUserReviewWriterUtil.get().addCreated(hsb, event));
	}

	@Override
	public void onQualityInspectionUserReviewChangedEvent(QualityInspectionUserReviewChangedEvent event) {
		onQualityInspectionUserReviewEvent(event, (hsb) -> QualityInspectionUserReviewWriterUtil.get().addChanged(hsb, event));
	}

	@Override
	public void onQualityInspectionUserReviewDeletedEvent(QualityInspectionUserReviewDeletedEvent event) {
		onQualityInspectionUserReviewEvent(event, (hsb) -> QualityInspectionUserReviewWriterUtil.get().addDeleted(hsb, event));
	}

	/**
	 * Writes one project record per project ID in the event, all in one transaction. The formatter
	 * writes the same review text into each record, and the record keeps the event's doc version
	 * ID.
	 */
	private void onQualityInspectionUserReviewEvent(QualityInspectionUserReviewEvent event, EventFormatter eventFormatter) {
		LinkedList<HistoryManager> historyManagers = new LinkedList<>();
		for (String projectID : event.getProjectIds()) {
			historyManagers.add((ProjectHistoryManager) (ctx, dateFormat) -> {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				eventFormatter.append(hsb);
				return getHistoryRecord(event.getOperator(), event.getEventId(), projectID, event.getDocVersionId(), null, hsb.toString());
			});
		}
		executeWithinTransaction(historyManagers);
	}

   /**
    * Project records give the recipient email, the shared document names for that project joined
    * by ', ', and the expiry. Version records repeat this for each document, depending on the fire
    * map.
    */
   @Override
   public void onSharedSecureLinkCreatedEvent(SharedSecureLinkCreatedEvent event) {
      List<HistoryManager> historyRecords = new ArrayList<>();
      // Groups the shared documents by project, so each project's record lists only its own
      // documents.
      Map<String, Set<String>> sharedDocuments = ShareSecureLinkDocument.convertToProjectBasedMap(event.getSharedDocuments());
      for (String projectId : sharedDocuments.keySet()) {
         historyRecords.add((ProjectHistoryManager) (ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            hsb.append("A secure link was shared with: ")
               .append(event.getEmail())
               .addNewLine().append("The following Document(s) from this project were shared: ")
               .append(String.join(", ", sharedDocuments.get(projectId)))
               .addNewLine().append("The link will expire: ")
               .append(event.getExpirationDate());
            return getHistoryRecord(event.getOperator(), event.getEventId(), projectId, null, null, hsb.toString());
         });
      }

      // A version id missing from this map makes get return null, which getDocHistoryMgr takes
      // as false.
      Map<String, Boolean> fireHistoryDocVersionIds = getFireHistoryDocVersionsForMultiProjEvent(event);
      // Each shared document's version gets a writer, whose text gives the version counter, the
      // recipient and the expiry.
      event.getSharedDocuments().forEach(document -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         hsb.append("Document: ").append(document.getDocumentName())
            .append(", version ");
         hsb.append(document.getDocVersionView().getDocVersion().getVersionCounter());
         hsb.addNewLine().append("was shared with: ").append(event.getEmail())
            .addNewLine().append("The link will expire: ")
            .append(event.getExpirationDate());

         historyRecords.add(getDocHistoryMgr(event.getOperator(), event.getEventId(),
               document.getDocVersionId(), hsb, fireHistoryDocVersionIds.get(document.getDocVersionId())));
      });

      executeWithinTransaction(historyRecords);
   }
   
   /**
    * Names the user who disabled the link, the recipient, and the documents included for each
    * project.
    */
   @Override
   public void onSharedSecureLinkDisabledEvent(SharedSecureLinkDisabledEvent event) {
      List<HistoryManager> historyRecords = new ArrayList<>();
      Map<String, Set<String>> sharedDocuments = ShareSecureLinkDocument.convertToProjectBasedMap(event.getSharedDocuments());
      for (String projectId : sharedDocuments.keySet()) {
         historyRecords.add((ProjectHistoryManager) (ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            hsb.append("A secure link was disabled by: ")
               .append(event.getUserName())
               .addNewLine().append("The link was shared with: ")
               .append(event.getEmail())
               .addNewLine().append("The following Document(s) from this project were included: ")
               .append(String.join(", ", sharedDocuments.get(projectId)));

            return getHistoryRecord(event.getOperator(), event.getEventId(), projectId, null, null, hsb.toString());
         });
      }

      // only project history records are written for this event, none for the documents
      executeWithinTransaction(historyRecords);
   }

   @Override
   public void onVerificationCodeSentEvent(VerificationCodeSentEvent event) {
      // project history does not change
   }

   /**
    * The doc version ID is printed in parentheses after the document name, which identifies the
    * exact version.
    */
   @Override
   public void onPerspectiveCreatedEvent(PerspectiveCreatedEvent event) {
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                 .append("Perspective \"").append(event.getPerspectiveName())
                 .append("\" was created for \"").append(event.getDocumentName())
                 .append("\" (").append(event.getDocVersionId()).append(")");
         return getHistoryRecord(event, hsb);
      });
   }

   /**
    * Same layout as the created text, with the verb 'downloaded'.
    */
   @Override
   public void onPerspectiveDownloadedEvent(PerspectiveDownloadedEvent event) {
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
              .append("Perspective \"").append(event.getPerspectiveName())
              .append("\" was downloaded for \"").append(event.getDocumentName())
              .append("\" (").append(event.getDocVersionId()).append(")");
         return getHistoryRecord(event, hsb);
      });
   }

   /**
    * Adds the reason from the event's error message after ' failed.'.
    */
   @Override
   public void onPerspectiveFailureEvent(PerspectiveFailureEvent event) {
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
              .append("Generation of Perspective \"").append(event.getPerspectiveName())
              .append("\" for \"").append(event.getDocumentName())
              .append("\" (").append(event.getDocVersionId()).append(")")
              .append(" failed.")
              .append(" Reason: ").append(event.getErrorMessage());
         return getHistoryRecord(event, hsb);
      });
   }

   /**
    * Adds source document and source project lines when the event names a source document, the
    * description if one is set, and then the event's own detail from appendExtraDetail.
    */
   @Override
   public void onDocumentUploadEvent(DocumentUploadEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {

         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            Document doc = event.getDocument();
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                    .append("Document \"")
                    .append(doc.getName())
                    .append("\" was added to ");
            addFolderDetails(hsb, event.getFolder());

            // The source project is named only together with a source document.
            Document srcDoc = event.getSourceDocument();
            if (srcDoc != null) {
               hsb.append("<br/>").append("Source Document \"").append(srcDoc.getName()).append("\"");
               Project srcProj = event.getSourceProject();
               if (srcProj != null) {
                  hsb.append(" from Project \"").append(srcProj.getName()).append("\"");
               }
            }

            if (StringUtils.checkForValue(doc.getDescription()))
               hsb.append("<br/>").append("Document Description: ").append(doc.getDescription());

            // The event adds its own extra text at the end of the record.
            event.appendExtraDetail(hsb);

            return getHistoryRecord(event, hsb);
         }
      });
   }

   /**
    * Same opening as an upload, with the version from the event, but the text ends with ' as
    * link'.
    */
   @Override
   public void onDocumentLinkEvent(DocumentLinkEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());
            hsb.append(" was added to ");
            addFolderDetails(hsb, event.getFolder());
            hsb.append(" as link");
            return getHistoryRecord(event, hsb);
         }
      });
   }

   /**
    * Loads the owning document. If it is not found the text stays empty and writeToDB skips the
    * record.
    */
   @Override
   public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            DocVersion docVersion = event.getDocVersion();
            Document document = new Document();
            new DocumentDB().load(ctx, docVersion.getDocumentID(), document);
            // Everything, including the version comment and the event's extra text, depends on the
            // document having loaded.
            if (document.isLoaded()) {
               appendDocumentVersionDetails(hsb, document.getName(), docVersion);
               hsb.append(" was added to ");
               addFolderDetails(hsb, event.getFolder());
               if (StringUtils.checkForValue(docVersion.getComments()))
                  hsb.append("<br/>").append("Version comment: ").append(docVersion.getComments());
               event.appendExtraDetail(hsb);
            }
            return getHistoryRecord(event, hsb);
         }
      });
   }

   /**
    * Writes one project record for the event's project and one version record per view. 'Old' or
    * 'All' depends on whether only old versions were uploaded. The document names come from
    * DocVersionView.getDocumentsFromList and are quoted. A note about removal from the filestore
    * is added to every text when data was removed.
    */
   @Override
   public void onDocumentsUploadedToCloudEvent(DocumentsUploadedToCloudEvent event) {
      List<HistoryManager> hrcList = new ArrayList<>();
      hrcList.add((ProjectHistoryManager) (ctx, dateFormat) -> {
         // No date format is given to this builder, unlike the restore handler below.
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         if (event.onlyUploadedOldVersions()) {
            hsb.append("Old ");
         } else {
            hsb.append("All ");
         }
         hsb.append("Version(s) of the following Document(s) were uploaded to the Esko Cloud: ");
         // Builds a quoted, comma-separated list of document names, for example '"A", "B"'.
         hsb.append(DocVersionView.getDocumentsFromList(event.getDocumentVersionViews()).stream()
                 .map(doc -> "\"" + doc.getName() + "\"")
                 .collect(Collectors.joining(", ")));
         if (event.didRemoveDataFromFilestore()) {
            hsb.addNewLine().append("The file(s) were removed from the Filestore.");
         }
         return getHistoryRecord(event.getOperator(), event.getEventId(), event.getProjectID(), null, null, hsb.toString());
      });

      // As above, a version absent from the map passes null, taken as false, to getDocHistoryMgr.
      Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
      // Each view gets its own version-level writer, which depends on the fire map computed just
      // above.
      Collection<DocVersionView> docVersions = event.getDocumentVersionViews();
      docVersions.forEach(dvView -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         appendDocumentVersionDetails(hsb, dvView);
         hsb.append(" was uploaded to the Esko Cloud.");
         if (event.didRemoveDataFromFilestore()) {
            hsb.addNewLine().append("The file was removed from the Filestore.");
         }
         hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dvView.getDocVersion().getObjectID(),
                 hsb, fireHistoryDocVersionIDs.get(dvView.getDocVersion().getObjectID())));
      });

      executeWithinTransaction(hrcList);
   }

   /**
    * Mirror of the upload handler. It uses a date-formatted builder for the project record and
    * reports whether the files were also removed remotely.
    */
   @Override
   public void onDocumentsRestoredFromCloudEvent(DocumentsRestoredFromCloudEvent event) {
      List<HistoryManager> hrcList = new ArrayList<>();
      hrcList.add((ProjectHistoryManager) (ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
         hsb.append("The following Document(s) were restored from the Esko Cloud: ");
         hsb.append(DocVersionView.getDocumentsFromList(event.getDocumentVersionViews()).stream()
                 .map(doc -> "\"" + doc.getName() + "\"")
                 .collect(Collectors.joining(", ")));
         if (event.didRemoveFromCloud()) {
            hsb.addNewLine().append("The file(s) were removed from the Esko Cloud.");
         }
         return getHistoryRecord(event.getOperator(), event.getEventId(), event.getProjectID(), null, null, hsb.toString());
      });

      // Computed before the transaction, as in the other multi-version handlers.
      Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
      Collection<DocVersionView> docVersions = event.getDocumentVersionViews();
      docVersions.forEach(dvView -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         appendDocumentVersionDetails(hsb, dvView);
         hsb.append(" was restored from the Esko Cloud.");
         if (event.didRemoveFromCloud()) {
            hsb.addNewLine().append("The file was removed from the Esko Cloud.");
         }
         hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dvView.getDocVersion().getObjectID(),
                 hsb, fireHistoryDocVersionIDs.get(dvView.getDocVersion().getObjectID())));
      });

      executeWithinTransaction(hrcList);
   }

   /**
    * Reports only the new version counter that the link now points to.
    */
   @Override
   public void onDocumentLinkUpdatedEvent(DocumentLinkUpdatedEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            hsb.append("Linked Document \"").append(event.getDocument().getName()).append("\" was updated to version ");
            hsb.append(event.getDocVersion().getVersionCounter());
            return getHistoryRecord(event, hsb);
         }
      });
   }

   /**
    * 'Folder' or 'Project' is chosen by whether the event's folder ID is in ID form. If the
    * version view cannot be loaded the text stays empty and nothing is written.
    */
   @Override
   public void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

            ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
            DocVersionView docVersionView = projectDocMgrDB.loadProjectDocVersionViewById(ctx, event.getDocVersionId());
            if (null != docVersionView) {
               // The version description follows 'Approval Settings for ', taken from the loaded
               // view.
               hsb.append("Applied Default ")
                       .append(IdGenerator.isIDFormat(event.getFolderID()) ? "Folder" : "Project")
                       .append(" Approval Settings for ");
               appendDocumentVersionDetails(hsb, docVersionView);
            }
            return getHistoryRecord(event, hsb);
         }
      });
   }

   /**
    * Uses the rule difference's initial due-date message rather than the general one used by setup
    * changes.
    */
   @Override
   public void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            ComplexApprovalRule newRule = event.getNewRule();
            // Passes both IDs from the new rule, so a rule for a specific version is named with
            // its version counter.
            addApprovalDocumentDetails(ctx, hsb, newRule.documentID(), newRule.docVersionID());
            hsb.append(" was modified.<br/>");

            return getHistoryRecord(event,
                    hsb.append(event.getApprovalRuleDifference().getInitialDueDateHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)))
            );
         }
      });
   }

   @Override
   public void onDocVersionTextScraperSucceeded(DocVersionTextScraperSucceededEvent event) {
      // no influence on the Project history
   }

   @Override
   public void onViewFileAvailable(ViewFileAvailableEvent event) {
      // nothing has to be written to the Project History for this event
   }

   /**
    * Import variant; it adds ' by Import' after 'was changed'.
    */
   @Override
   public void onProjectNotificationsChangedByImportEvent(ProjectNotificationsChangedEvent event) {
      onProjectNotificationsChangedEvent(event, true);
   }

   @Override
   public void onProjectNotificationsChangedEvent(ProjectNotificationsChangedEvent event) {
      onProjectNotificationsChangedEvent(event, false);
   }

   /**
    * The setup type picks the opening word: CUSTOM_NEW gives 'Initial', CUSTOM_UPDATE gives
    * 'Custom', and other types give '<unknown>'. Each old event setup is then compared with the
    * new one at the same position, and WcEventHistoryComparison appends the changes.
    */
   private void onProjectNotificationsChangedEvent(ProjectNotificationsChangedEvent event, boolean byImport) {
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
         // The default branch covers every other setup type, so the sentence always has an opening
         // word.
         switch (event.getSetupType()) {
            case CUSTOM_NEW:
               hsb.append("Initial");
               break;
            case CUSTOM_UPDATE:
               hsb.append("Custom");
               break;
            default:
               hsb.append("<unknown>");
         }
         hsb.append(String.format(" Project Notification Setup was changed%s:", byImport ? " by Import" : ""));
         List<WcEvent> oldEventSetup = event.getOldEventSetup();
         List<WcEvent> newEventSetup = event.getNewEventSetup();
         // Old and new entries are paired by index over the old list's size. The two lists must be
         // in the same order, and the new list at least as long as the old one.
         for (int i = 0; i < oldEventSetup.size(); i++) {
            new WcEventHistoryComparison(oldEventSetup.get(i), newEventSetup.get(i), false).appendChanges(hsb);
         }
         return getHistoryRecord(event, hsb);
      });
   }

   /**
    * Splits users into registered and unregistered. Registered users are listed by display name
    * and ID under 'User(s)', or 'Approver User(s)' for approvals. Unregistered users are listed by
    * email under 'Unregistered Users', and that part ends with ';'. Each entry is quoted, and the
    * last ', ' is dropped.
    */
   private void appendUserDetails(HistoryStringBuilder hsb, boolean forwardApproval, List<User> users) {
      // The list is split into two filtered copies, which keep the original order within each
      // group.
      List<User> registeredUsers = users.stream().filter(e -> e.isRegisteredUser()).collect(Collectors.toList());
      List<User> unRegisteredUsers = users.stream().filter(e -> !e.isRegisteredUser()).collect(Collectors.toList());
      StringBuffer registeredUsersHS = new StringBuffer();
      if (!registeredUsers.isEmpty()) {
         if (!forwardApproval) {
            if (registeredUsers.size() > 1) {
               registeredUsersHS.append("<br/>").append("- Users: ");
            } else {
               registeredUsersHS.append("<br/>").append("- User: ");
            }
         } else {
            if (registeredUsers.size() > 1) {
               registeredUsersHS.append("<br/>").append("- Approver Users: ");
            } else {
               registeredUsersHS.append("<br/>").append("- Approver User: ");
            }
         }
         registeredUsers.forEach(ru -> {
            registeredUsersHS.append("\"").append(ru.getDisplayNameAndUserId()).append("\", ");
         });
         // Drops the final ', ' by cutting two characters from the joined text. The list is
         // non-empty here, so the separator exists.
         hsb.append(registeredUsersHS.toString().substring(0,(registeredUsersHS.toString().length() - 2)));
      }
      StringBuffer unregisteredUsersHS = new StringBuffer();
      if (!unRegisteredUsers.isEmpty()) {
         unregisteredUsersHS.append("<br/>").append("- Unregistered Users: ");
         unRegisteredUsers.forEach(uu -> {
            unregisteredUsersHS.append("\"").append(uu.getEmail()).append("\", ");
         });
         // The unregistered part ends with ';'; the registered part has no closing mark.
         hsb.append(unregisteredUsersHS.toString().substring(0,(unregisteredUsersHS.toString().length() - 2))).append(";");
      }
   }

   /**
    * Callers pass !approver.isActive(). An approver that is no longer active therefore gives the
    * sentence saying the original approver does not need to approve.
    */
   private void appendForwardApprovalOption(HistoryStringBuilder hsb, boolean approversWereReplaced) {
      if (approversWereReplaced) {
         hsb.append("<br/>").append("The original Approver does not need to approve anymore");
      } else {
         hsb.append("<br/>").append("The original Approver still needs to approve");
      }
   }

   /**
    * The comment is escaped and then quoted, so markup typed by a user shows literally.
    */
   private void appendForwardComment(HistoryStringBuilder hsb, String comment) {
      hsb.append("<br/>").append("Comment: " + "\"" + escapeHtml(comment) + "\"");
   }

	/**
	 * Encodes plain text so it is shown literally within the HTML history string.
	 */
	private static String escapeHtml(final String text) {
		// Null stays null. Each &, <, >, " and ' is replaced by its entity, for example 'a<b'
		// becomes 'a&lt;b'. Every '&' is escaped, so existing entities are escaped again: '&lt;'
		// becomes '&amp;lt;'.
		if (text == null)
			return null;
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			// Works character by character, so multi-character input such as an entity is never
			// recognised as a unit.
			final char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Appends the original approver (role/group and its group) and the current
	 * approver (user or group) to the history string.
	 */
	private void appendApprover(final HistoryStringBuilder hsb, final AppContext ctx, final ComplexStageApprover approver) {
		UserDB userDB = new UserDB();
		GroupDB groupDB = new GroupDB();
		hsb.append("<br/>").append("Approval forwarded for Approvers:");
		hsb.append("<br/> - Approver");
		try {
			User user = new User();
			Group group = new Group();
			Group orgGroup = new Group();
			// The original approver is named only when its ID is in ID form, its type is non-zero
			// and it loads as a group. It is shown as Role or Group, followed by ', '.
			final String originalAppID = approver.originalApproverID();
			if (IdGenerator.isIDFormat(originalAppID) && approver.originalApproverType() != 0
					&& groupDB.load(ctx, originalAppID, orgGroup)) {
				if (orgGroup.isRole())
					hsb.append(" Role \"" + escapeHtml(orgGroup.getName()) + "\", ");
				else
					hsb.append(" Group \"" + escapeHtml(orgGroup.getName()) + "\", ");
			}
			// The original approver's group is added only when it differs from the original
			// approver itself. orgGroup is reused as the target of this load.
			final String orgGroupID = approver.originalApproverGroupID();
			if (IdGenerator.isIDFormat(orgGroupID) && !Objects.equals(originalAppID, orgGroupID)
					&& groupDB.load(ctx, orgGroupID, orgGroup)) {
				hsb.append(" Group \"" + escapeHtml(orgGroup.getName()) + "\", ");
			}
			// The current approver is either a user, loaded by user ID, or a group. A role as
			// current approver adds no name.
			if (approver.isUserApprover()) {
				final String userID = approver.approverUserID();
				if (userDB.load(ctx, userID, user))
					hsb.append(" User \"" + escapeHtml(user.getDisplayNameAndUserId()) + "\"");
			}
			else {
				// The group load result is not checked. isRole on the filled object decides which
				// branch follows.
				groupDB.load(ctx, approver.approverGroupID(), group);
				if (!group.isRole())
					hsb.append(" Group \"" + escapeHtml(group.getName()) + "\"");
				else
					// drop the trailing ", "
					hsb.setLength(hsb.length() - 2);
			}
			return;
		}
		catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
					"ProjectHistoryManager::appendApprovers", e);
		}
	}

	/**
	 * onDocShareViewerLinkEvent is the callback that handles the event thrown
	 * when the viewer link of a document version was shared.
	 * 
	 * @param event DocVersionShareViewerLinkEvent, An event containing sufficient
	 *              data to create a History String.
	 */
	@Override
	public void onDocShareViewerLinkEvent(final DocVersionShareViewerLinkEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				// The text starts with the version description from the event's view, then the
				// sentence about sharing and the list of recipients.
				appendDocumentVersionDetails(hsb, event.getVersionView());

				hsb.append(" Viewer Link was shared ");
				// Passing false chooses the plain 'User(s)' heading instead of the approver
				// wording.
				appendUserDetails(hsb, false, event.getForwardedToUsers());

				if (event.getComment().isPresent())
					appendForwardComment(hsb, event.getComment().get());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * onDocDeleteViewerLinkEvent is the callback that handles the event thrown
	 * when a shared/forwarded viewer link got revoked.
	 * 
	 * @param event DocVersionRevokeViewerLinkEvent, An event containing sufficient
	 *              data to create a History String.
	 */
	@Override
	public void onDocDeleteViewerLinkEvent(final DocVersionRevokeViewerLinkEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				appendDocumentVersionDetails(hsb, event.getVersionView());

				hsb.append(" Viewer Link was revoked for ");
				appendUserDetails(hsb, false, event.getRevokedForUser());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * onDocForwardApprovalLinkEvent is the callback that handles the event thrown
	 * when an approval of a stage was forwarded to further users.
	 * 
	 * @param event DocumentApprovalForwardEvent, An event containing sufficient data to
	 *              create a History String.
	 */
	@Override
	public void onDocForwardApprovalLinkEvent(final DocumentApprovalForwardEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {

				// The stage name is optional and escaped when present. The approver's active flag
				// decides which forwarding sentence is written, and appendApprover names the
				// original and current approvers before the new approver users are listed.
				final ComplexApprovalStage stage = event.getApprovalStage();
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				final String docName = event.getVersionView().getDoc().getName();
				final int version = event.getVersionView().getDocVersion().getVersionCounter();

				hsb.append("The Approval for Document \"" + escapeHtml(docName) + "\" version " + version
						+ (StringUtils.checkForValue(stage.name()) ? " stage \"" + escapeHtml(stage.name()) + "\"" : "")
						+ " has been forwarded");

				if (event.getComment().isPresent())
					appendForwardComment(hsb, event.getComment().get());

				final ComplexStageApprover approver = event.getApprover();
				// The inverted flag sends an inactive approver to the 'does not need to approve
				// anymore' wording.
				appendForwardApprovalOption(hsb, !approver.isActive());

				// appendApprover loads groups and users through ctx, inside the running
				// transaction.
				appendApprover(hsb, ctx, approver);
				hsb.append("<br/>Following Users were added as Approvers:");

				appendUserDetails(hsb, true, event.getForwardedToUsers());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * onDocRevokeApprovalLinkEvent is the callback that handles the event thrown
	 * when a forwarded approval got revoked.
	 * 
	 * @param event DocumentApprovalRevokeEvent, An event containing sufficient data to
	 *              create a History String.
	 */
	@Override
	public void onDocRevokeApprovalLinkEvent(final DocumentApprovalRevokeEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				// The text gives the revoked version, the optional escaped stage name and the
				// users the approval was revoked for, using the approver wording.
				final ComplexApprovalStage stage = event.getApprovalStage();
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				hsb.append("The Approval has been revoked for ");
				appendDocumentVersionDetails(hsb, event.getVersionView());

				if (StringUtils.checkForValue(stage.name()))
					hsb.append(" stage \"" + escapeHtml(stage.name()) + "\"");
				// true selects the 'Approver User(s)' heading, matching the forwarding text.
				appendUserDetails(hsb, true, event.getRevokedForUser());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * Import variant; the flag adds 'by Import' to the reset sentence.
	 */
	@Override
	public void onDefaultProjectNotificationsRestoredByImportEvent(final DefaultProjectNotificationsRestoredEvent event) {
		onDefaultProjectNotificationsRestoredEvent(event, true);
	}

	@Override
	public void onDefaultProjectNotificationsRestoredEvent(DefaultProjectNotificationsRestoredEvent event) {
		onDefaultProjectNotificationsRestoredEvent(event, false);
	}

	/**
	 * Both reset events share this body. No database access is needed, so ctx is not used.
	 */
	private void onDefaultProjectNotificationsRestoredEvent(DefaultProjectNotificationsRestoredEvent event, boolean byImport) {
		executeWithinTransaction((ctx, dateFormat) -> {
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				// add the received event to the History String.
				hsb.append(String.format("Project Notifications Setup was reset to default %s", byImport ? "by Import" : ""));

				return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Wraps a version-level record, with no project and no task, in a DocumentHistoryManager. hsb
	 * is read only when the manager runs, while the fire flag is fixed at this point.
	 */
	private DocumentHistoryManager getDocHistoryMgr(final Operator operator, final String eventID, final String docVersionID, final HistoryStringBuilder hsb, final Boolean doFireHistory) {
		// A null doFireHistory, from a version missing from the fire-history map, counts as false.
		final boolean fireHistory = Boolean.TRUE.equals(doFireHistory);
		// The builder's date format is not used. The record text is whatever hsb holds when the
		// transaction calls this lambda.
		return (ctx, dateformat) -> new DocumentHistory(getHistoryRecord(operator, eventID, null, docVersionID, null, hsb.toString()), fireHistory);
	}

	/**
	 * Writes nothing for this event.
	 */
	@Override
	public void onProjectCreationEndedEvent(final ProjectCreationEndedEvent event) {
	}

	/**
	 * Writes nothing for this event.
	 */
	@Override
	public void onProjectModifiedEvent(final ProjectModifiedEvent event) {
	}

////////////////////////////////// Structured Content //////////////////////////////////////////////////

	private void addAnnotationOriginalText(final HistoryStringBuilder hsb, final FontoAnnotation annotation) {
		// Global comments have no anchored text and add nothing. Text longer than 100 characters
		// keeps its first 75 and last 25 characters around a truncation marker. For example, a
		// 130-character text becomes characters 0–74, the marker, then characters 105–129. The
		// result is escaped before it is quoted.
		if (!annotation.isGlobalComment()) {
			String originalText = annotation.getOriginalText();
			// At exactly 100 characters the text is kept whole. Only lengths from 101 up are cut.
			if (originalText.length() > 100) originalText = originalText.substring(0, 75) + "... (truncated) ..." + originalText.substring(originalText.length() - 25, originalText.length());
			hsb.addNewLineWithDash().append("Original Text \"").append(escapeHtml(originalText)).append("\"");

		}
	}

	/**
	 * Labels the annotation by its index, for example 'Annotation [3]'.
	 */
	private void addAnnotation(final HistoryStringBuilder hsb, final FontoAnnotation annotation) {
		hsb.append("Annotation [").append(annotation.getIndex()).append("]");
	}

	/**
	 * For a resolved annotation the comment comes from its resolution metadata, otherwise from its
	 * own metadata. The proposal always comes from the original metadata. Nothing is added when
	 * both are empty. Both must be non-null, since their lengths are read.
	 */
	private void addAnnotationComment(final HistoryStringBuilder hsb, final FontoAnnotation annotation) {
		final FontoAnnotationMetadata metadata = annotation.getMetadata();
		// This choice lets resolution notes replace the original comment once the annotation is
		// resolved.
		final String comment = annotation.isResolved() ? annotation.getResolvedMetadata().getComment() : metadata.getComment();
		final String proposal = metadata.getProposedChange();

		// Comments and global comments print the comment. Unresolved proposals print the proposed
		// change and the comment as motivation. Resolved proposals print only the resolution
		// comment.
		if (comment.length() > 0 || proposal.length() > 0) {
			if (annotation.isComment() || annotation.isGlobalComment()) {
				hsb.addNewLineWithDash().append("Comment \"").append(escapeHtml(comment)).append("\"");
			}
			else if (annotation.isProposal()) {
				if (annotation.isResolved()) {
					hsb.addNewLineWithDash().append("Comment \"").append(escapeHtml(comment)).append("\"");
				}
				else {
					hsb.addNewLineWithDash().append("Proposed change \"").append(escapeHtml(proposal)).append("\"");
					hsb.addNewLineWithDash().append("Motivation \"").append(escapeHtml(comment)).append("\"");
				}
			}
		}
	}

	/**
	 * Builds 'New Annotation [n] added to Document "D" version v', then the anchored text, the
	 * comment or proposal, and the type.
	 */
	@Override
	public void onStructuredContentAnnotationAddedEvent(final StructuredContentAnnotationAddedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationMetadata metadata = annotation.getMetadata();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat).append("New ");

			addAnnotation(hsb, annotation);
			hsb.append(" added to ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			addAnnotationOriginalText(hsb, annotation);
			addAnnotationComment(hsb, annotation);
			// The type line shows 'proposal' for proposals, and the escaped comment type
			// otherwise.
			hsb.addNewLineWithDash().append("Type: ").append(annotation.isProposal() ? "proposal" : escapeHtml(metadata.getCommentType()));

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * The comment or proposal lines appear only when the comment or the proposed change differs
	 * between old and new metadata. The type line appears only when the comment type differs.
	 */
	@Override
	public void onStructuredContentAnnotationChangedEvent(final StructuredContentAnnotationChangedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation newAnnotation = event.getNewAnnotation();
			final FontoAnnotationMetadata newMetadata = newAnnotation.getMetadata();
			final FontoAnnotationMetadata oldMetadata = event.getOldAnnotation().getMetadata();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addAnnotation(hsb, newAnnotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was changed");

			// Either difference prints the full current comment block from the new annotation, not
			// a before-and-after pair.
			if (!Objects.equals(newMetadata.getComment(), oldMetadata.getComment()) ||
					!Objects.equals(newMetadata.getProposedChange(), oldMetadata.getProposedChange())) {
				addAnnotationComment(hsb, newAnnotation);
			}
			if (!Objects.equals(newMetadata.getCommentType(), oldMetadata.getCommentType())) {
				hsb.addNewLineWithDash().append("Type: ").append(newAnnotation.isProposal() ? "proposal" : escapeHtml(newMetadata.getCommentType()));
			}

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Whether the annotation was accepted or rejected comes from the resolution metadata, not from
	 * the annotation's original metadata.
	 */
	@Override
	public void onStructuredContentAnnotationResolvedEvent(final StructuredContentAnnotationResolvedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationMetadata metadata = annotation.getResolvedMetadata();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was ");

			// Anything not accepted is reported as rejected.
			if (metadata.isAccepted())
				hsb.append("accepted");
			else
				hsb.append("rejected");

			addAnnotationComment(hsb, annotation);

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Names only the annotation index and the document version; no content of the deleted
	 * annotation is kept.
	 */
	@Override
	public void onStructuredContentAnnotationDeletedEvent(final StructuredContentAnnotationDeletedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was deleted");

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * The reply label combines the two indices, so annotation 3, reply 2 gives 'Reply [3.2]'.
	 */
	private void addFontoAnnotationReply(final HistoryStringBuilder hsb, final FontoAnnotation annotation, final FontoAnnotationReply reply) {
		hsb.append("Reply [").append(annotation.getIndex()).append(".").append(reply.getIndex()).append("]");
	}

	/**
	 * Names the reply, its annotation and the document version, then the escaped reply text.
	 */
	@Override
	public void onStructuredContentAnnotationReplyAddedEvent(final StructuredContentAnnotationReplyAddedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationReply reply = event.getReply();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat).append("New ");

			addFontoAnnotationReply(hsb, annotation, reply);
			hsb.append(" was added to ");
			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			// getReply returns an Optional and get is called directly, so the reply text must be
			// present.
			hsb.addNewLineWithDash().append("Reply \"").append(escapeHtml(reply.getReply().get())).append("\"");

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Same layout as the added reply text, but with 'on' and 'was changed', and the new reply
	 * text.
	 */
	@Override
	public void onStructuredContentAnnotationReplyChangedEvent(final StructuredContentAnnotationReplyChangedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationReply newReply = event.getNewReply();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addFontoAnnotationReply(hsb, annotation, newReply);
			hsb.append(" on ");
			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was changed");

			hsb.addNewLineWithDash().append("Reply \"").append(escapeHtml(newReply.getReply().get())).append("\"");

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Names the deleted reply and its annotation; the reply text itself is not recorded.
	 */
	@Override
	public void onStructuredContentAnnotationReplyDeletedEvent(final StructuredContentAnnotationReplyDeletedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationReply reply = event.getReply();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addFontoAnnotationReply(hsb, annotation, reply);
			hsb.append(" on ");
			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was deleted");

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Shows the confirmed version of the referenced document, that document's object ID and its
	 * last version index. The version number is escaped, since it comes in as a string.
	 */
	@Override
	public void onStructuredContentDocumentVersionAcceptedEvent(
			final StructuredContentDocumentVersionAcceptedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final String acceptedVersionNumber = event.getAcceptedVersionNumber();
			final Document refereeDoc = event.getRefereeDocument();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			appendDocumentVersionDetails(hsb, event.getDocument().getName(), null);

			// The referenced document's name is escaped; its object ID and last version index are
			// appended as they are.
			hsb.addNewLineWithDash().append(" Confirmed Version ").append(escapeHtml(acceptedVersionNumber)).append(" of Document: ")
					.append("\"").append(escapeHtml(refereeDoc.getName())).append("\" ").append(" (DocId: ")
					.append(refereeDoc.getObjectID()).append(")");
			hsb.addNewLineWithDash().append(" Latest Version: ").append(refereeDoc.getLastVersionIndex());

			return getHistoryRecord(event, hsb);
		});
	}

	/**
	 * Names the document, then which document it was reverted to, in one dashed line.
	 */
	@Override
	public void onStructuredContentRevertCopyLocalEvent(final StructuredContentRevertCopyLocalEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final Document oldDoc = event.getDocVersionRevertedTo();
			final Document newDoc = event.getDocRevertedTo();
			final Document document = event.getDocument();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			appendDocumentVersionDetails(hsb, document.getName(), null);

			// Both names are escaped before they are quoted, as in the other structured-content
			// texts.
			hsb.addNewLineWithDash().append("\"").append(escapeHtml(oldDoc.getName())).append("\"").append(" was reverted to ")
					.append("\"").append(escapeHtml(newDoc.getName())).append("\"");

			return getHistoryRecord(event, hsb);
		});
	}

////////////////////////////////// End of Structured Content //////////////////////////////////////////////////
}
