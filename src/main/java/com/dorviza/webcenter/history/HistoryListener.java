/*
 * Turns project, document, task, approval, rule, discussion and download events into readable,
 * HTML-formatted history messages, one or more per event. Every handler wraps its message building
 * in a HistoryRecordConstructor and passes it to executeWithinTransaction. That method prepares
 * the WebCenter context, runs the constructor inside TransactionUtil.withTransaction, and hands
 * the resulting record first to synchronizeProject and then to writeToDB. Each of those two steps
 * checks on its own whether the event is enabled for the project, so a record can be synchronized
 * without being stored. A constructor that returns null produces neither a history entry nor a
 * synchronization. Some events fan out into several independent calls, for example one per
 * affected project or one per removed role assignment, and each call sets up and releases its own
 * connections.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.UserApproverAssignment;
import com.dorviza.webcenter.cache.ConnectionWorkflowCache;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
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
import com.dorviza.webcenter.eventbus.event.document.PerspectiveDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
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
import com.dorviza.webcenter.eventbus.utils.ApprovalDiffUtils;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.eventbus.utils.DownloadedDocumentData;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.migration.export.ExportProject;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ApprovalStatusDB;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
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
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless session bean that reacts on events and writes project history messages for them.
 * Also synchronizes the project through {@link ExportProject}.
 */
@Stateless(mappedName = HistoryListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class HistoryListener extends EventBusWatcherSpecificEvents {

    /**
     * Shared logger for all bean instances; every failure path in executeWithinTransaction logs
     * here at SEVERE before rethrowing, and the download handler logs a WARNING here when it has
     * to fall back to the system operator.
     */
    private static final Logger _logger = LogMgr.getLogger(HistoryListener.class);
    public static final String JNDI_NAME = "webcenter/ejb/HistoryListener";
    /**
     * Per-instance setup helper. executeWithinTransaction builds the WebCenter context through it,
     * reads that context back, and releases its connections in a finally block, so all database
     * work of one handler call runs against the same context.
     */
    private EjbSetup _setupUtil = new EjbSetup();

    /**
     * Runs once after the container constructs the bean and prepares its environment. It must
     * succeed before any handler can build a context through _setupUtil.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
            // Any setup failure is rethrown as a CreateException that carries only the message
            // text, so the bean instance is not used; the full stack trace appears only in the
            // SEVERE log entry written just before.
            throw new CreateException(ex.getMessage());
        }
    }

    /**
     * Stores a finished record only when all three conditions hold, checked left to right: the
     * record is not null, the project has this event enabled according to ProjectWcEventMgrDB
     * (mode argument 1), and the message text passes StringUtils.checkForValue.
     * ProjectHistoryWrapper objects are passed here, so the wrapper must be a ProjectHistory
     * subtype. When any condition fails, nothing is written and no error is raised.
     */
    private void writeToDB(AppContext ctx, ProjectHistory projectHistory) throws UnsupportedEncodingException, SQLException, Exception {
        // The null check comes first, so a handler that returns null never triggers the
        // event-enabled database query. The text check comes last, so the enabled query still runs
        // for records whose message turns out to be empty.
        if (projectHistory != null
                && (new ProjectWcEventMgrDB().isFireProjectEvent(ctx, projectHistory.getProjectID(),
                    projectHistory.getEventID(), 1))
                    && StringUtils.checkForValue(projectHistory.getNewValue())) {
            // large history messages are split into chunks attached to the history item
            projectHistory.setNewValue(projectHistory.getNewValue());
            // Hands the record to HistoryUtil together with a fresh ProjectHistoryDB and the same
            // context used for the transaction. This call performs the actual insert, including
            // the splitting of long text.
            HistoryUtil.chunkHistoryRecord(ctx, new ProjectHistoryDB(), projectHistory);
        }
    }

    /**
     * Pushes the event to ExportProject for workflow synchronization. Unlike writeToDB, it does
     * not look at whether the message text is empty, so a record with no text can still be
     * synchronized.
     */
    private void synchronizeProject(AppContext ctx, ProjectHistoryWrapper projectHistoryWrapper) throws IllegalArgumentException, Exception {
        // The cached check for workflow configurations comes first, so projects on a system
        // without such configurations never reach the per-event query. The event-enabled query
        // here uses a different overload and mode argument 3, which differs from the one used in
        // writeToDB.
        if (ConnectionWorkflowCache.workflowConfigsExist(ctx) && null != projectHistoryWrapper
                && (new ProjectWcEventMgrDB().isFireProjectEvent(ctx, projectHistoryWrapper.getProjectID(), null,
                projectHistoryWrapper.getEventID(),
                3))) {
            // Passes the project ID, the document version ID, the event ID and the built message.
            // The two remaining positions are always null here.
            ExportProject.executeSynchronisation(ctx,
                    projectHistoryWrapper.getProjectID(),
                    null,
                    projectHistoryWrapper.getDocVersionID(),
                    projectHistoryWrapper.getEventID(),
                    projectHistoryWrapper.getNewValue(),
                    null);
        }
    }

    /**
     * Common runner for every handler. It builds the context, runs the constructor inside a
     * transaction on the context's connection, then synchronizes and stores the result. Every
     * failure surfaces as a WebCenterRemoteException. That exception must be unchecked, because
     * this method declares no checked exceptions yet throws it. The exception therefore propagates
     * back to whoever delivered the event.
     */
    private void executeWithinTransaction(final HistoryRecordConstructor recordConstructor) {
        try {
            // The context must be set up before getWebCenterContext is called. The context
            // obtained next is captured by the anonymous WTCode and shared by the constructor,
            // synchronizeProject and writeToDB.
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The anonymous WTCode is the unit of work that TransactionUtil runs against the
            // context's connection. Its SubTransaction argument is not used here.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(),
                    new WTCode<Void>() {
                        @Override
                        public Void exec(final SubTransaction t)
                                throws SQLException, WebCenterRemoteException {
                            try {
                                // Every handler receives HistoryUtil.DATEFORMAT as its date
                                // format. A null result is passed on unchanged; both following
                                // calls check for null and skip their work.
                                ProjectHistoryWrapper projectHistoryWrapper = recordConstructor.constructHistoryString(ctx, HistoryUtil.DATEFORMAT);
                                // Synchronization happens before storing. An exception thrown by
                                // synchronizeProject jumps to the catch blocks, so writeToDB is
                                // not reached for that record.
                                synchronizeProject(ctx, projectHistoryWrapper);
                                writeToDB(ctx, projectHistoryWrapper);
                            } catch (UnsupportedEncodingException e) {
                                _logger.log(Level.SEVERE, "HistoryListener:executeWithinTransaction", e);
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                            } catch (Exception e) {
                                _logger.log(Level.SEVERE, "HistoryListener:executeWithinTransaction", e);
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            // An SQLException from TransactionUtil itself is reported under the SQL error tag. A
            // WebCenterRemoteException raised inside exec is rethrown as is, so it keeps the
            // UNKNOWN_EXCEPTION tag it was given there.
            _logger.log(Level.SEVERE, "HistoryListener:executeWithinTransaction", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "HistoryListener:executeWithinTransaction", e);
            throw e;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "HistoryListener:executeWithinTransaction", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            // Runs on success and on every failure path, so the connections opened by
            // setupWebCenterContext for this call are always handed back, even when the
            // constructor throws.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Convenience overload that takes the operator, event ID, project ID and document version ID
     * from the event itself. Most handlers use it; handlers that must target another project or
     * operator call the five-argument form.
     */
    private ProjectHistoryWrapper getHistoryRecord(ProjectEvent event, HistoryStringBuilder newValue) {
        return getHistoryRecord(event.getOperator(), event.getEventId(), event.getProjectId(), event.getDocVersionId(), newValue);
    }

    /**
     * Fills a fresh wrapper. newValue.toString() is taken here as a String, so anything appended
     * to the builder after this call does not reach the record. A null builder would fail at that
     * call.
     */
    private ProjectHistoryWrapper getHistoryRecord(Operator operator, String eventID, String projectID,
                                                   String docVersionID,
                                                   HistoryStringBuilder newValue) {
        ProjectHistoryWrapper history = new ProjectHistoryWrapper();
        history.setOperator(operator);
        history.setEventID(eventID);
        history.setProjectID(projectID);
        history.setNewValue(newValue.toString());
        history.setDocVersionID(docVersionID);
        return history;
    }

    /**
     * Writes history entry that an approval cycle or stage has been started on some document.
     */
    @Override
    public void onApprovalStartedEvent(final ApprovalStartedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat) {
                Document document = event.getDocument();
                DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();
                String stageName = dvai.getStageName();
                String documentName = document.getName();
                short documentVersion = dvai.getVersionCounter();
                // With stage "Review" the text reads: The approval stage "Review" has been started
                // on document "Doc1" version 5. Without a stage name it reads: The approval cycle
                // has been started on document "Doc1" version 5.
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
     * Writes history entry for an approval action.
     */
    @Override
    public void onApprovalActionEvent(final ApprovalActionEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat) {
                // Approval actions and rejections share getApprovalHistoryMessage, so both produce
                // the same "User submitted status" text and differ only in the event ID that the
                // event carries.
                HistoryStringBuilder hsb = getApprovalHistoryMessage(event, dateFormat);
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Writes history entry for approval rejection.
     */
    @Override
    public void onApprovalRejectedEvent(final ApprovalRejectedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat) {
                HistoryStringBuilder hsb = getApprovalHistoryMessage(event, dateFormat);
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Builds the message for a submitted approval status, e.g.:
     * <pre>
     * User submitted status on Document "Doc1" version 5 page 2: Approved with signature. Comment: Looks fine.
     * </pre>
     * followed by the approver information.
     */
    private HistoryStringBuilder getApprovalHistoryMessage(final DocumentApprovalStatusEvent event,
            final String dateFormat) {
        // The status text is the human-readable form of the status ID. The document version comes
        // from the approval info's version counter, not from the document object.
        ApprovalEvent appEvent = event.getAppEvent();
        ApprovalStatus appStatus = event.getAppStatus();
        String documentName = event.getDocument().getName();
        short documentVersion = event.getDocVersionAppInfo().getVersionCounter();
        String appStatusString = ApprovalStatusDB.ApprovalTypeIDValues
                .getHumanReadableStringFromID(appStatus.getApprovalStatus());

        // The comparison is made on the display strings. A status whose display text equals that
        // of the fixed ID literal counts as pending, and for such a status " with signature" is
        // left out even when the approval event is signed.
        boolean isPendingStatus = Objects.equals(appStatusString, ApprovalStatusDB.ApprovalTypeIDValues
                .getHumanReadableStringFromID("00001_0000000002"));

        String approvalComment = appStatus.getApprovalComment();
        String reasonsForRejection = appStatus.getReasonsForRejectionUserFriendly();
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
        hsb.append("User submitted status");
        hsb.append(" on Document \"").append(documentName).append("\" version ").append(documentVersion);
        // The page part appears only when the page range passes checkForValue, giving for example:
        // on Document "Doc1" version 5 page 2.
        if (StringUtils.checkForValue(appEvent.getpageRange())) {
            hsb.append(" page ").append(appEvent.getpageRange());
        }
        hsb.append(": ").append(appStatusString);
        if (appEvent.isWithSignature() && !isPendingStatus) {
            hsb.append(" with signature");
        }
        hsb.append(".");
        // The comment is trimmed and closed with a period. The rejection reasons below are trimmed
        // but get no closing period. With both present: Approved. Comment: Looks fine. Reasons for
        // rejection: Blurry.
        if (StringUtils.checkForValue(approvalComment)) {
            hsb.append(" Comment: ").append(approvalComment.trim()).append(".");
        }
        if (StringUtils.checkForValue(reasonsForRejection)) {
            hsb.append(" Reasons for rejection: ").append(reasonsForRejection.trim());
        }
        // The approver details are appended last. Each approver entry starts with its own <br/>,
        // so they appear as separate lines under the status sentence.
        hsb.append(getApproverInformation(appEvent));
        return hsb;
    }

    /**
     * Describes each approver in exactly one of three forms, chosen in order: by role when a role
     * is set, otherwise by each of its groups, otherwise as a direct assignee. An approver
     * matching none of them adds nothing.
     */
    private String getApproverInformation(ApprovalEvent appEvent) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.checkForValue(appEvent.getApprovers())) {
            for (UserApproverAssignment approver : appEvent.getApprovers()) {
                // Role form. Role "QA" with approval type "Any" and groups A and B gives:
                // <br/>Approver Role: "QA" (Any)<br/>- Member of Groups "A, B". It is followed by
                // "- Direct Assignee" when the approver is also assigned as a user.
                if (null != approver.getApproverRole()) {
                    sb.append("<br/>");
                    sb.append("Approver Role: ").append("\"").append(approver.getApproverRole().getName()).append("\"");
                    sb.append(" (").append(approver.getApprovalType().getName()).append(")");
                    if (CollectionUtils.checkForValue(approver.getApproverGroups())) {
                        sb.append("<br/>").append("- Member of ");
                        // Uses the plural label only for more than one group. A single group
                        // reads: - Member of Group "A".
                        if (approver.getApproverGroups().size() > 1) {
                            sb.append("Groups ").append("\"");
                        } else {
                            sb.append("Group ").append("\"");
                        }
                        for (Group approverGroup : approver.getApproverGroups()) {
                            sb.append(approverGroup.getName()).append(", ");
                        }
                        // Removes the ", " left after the last group name. This is safe because
                        // the group list was checked for a value first, so at least one name was
                        // appended.
                        sb.replace(sb.length() - 2, sb.length(), "");
                        sb.append("\"");
                    }
                    if (approver.isUserApprover()) {
                        sb.append("<br/>").append("- Direct Assignee");
                    }
                } else if (CollectionUtils.checkForValue(approver.getApproverGroups())) {
                    // Group form without a role. Each group gets its own line, and all of them
                    // show the same approval type: <br/>Approver Group: "Print" (Any).
                    for (Group approverGroup : approver.getApproverGroups()) {
                        sb.append("<br/>");
                        sb.append("Approver Group: ").append("\"").append(approverGroup.getName()).append("\"");
                        sb.append(" (").append(approver.getApprovalType().getName()).append(")");
                    }
                } else if (approver.isUserApprover()) {
                    // Direct-assignee form, used only when the approver has neither a role nor
                    // groups: <br/>Direct Assignee (Any).
                    sb.append("<br/>");
                    sb.append("Direct Assignee");
                    sb.append(" (").append(approver.getApprovalType().getName()).append(")");
                }
            }
        }
        // The result is an empty string when the event has no approvers, so the status message
        // then ends right after its last sentence.
        return sb.toString();
    }

    /**
     * Table of contents:
     * <pre>
     * Due date was changed on document "Doc1" version 5, stage The first stage
     * </pre>
     */
    @Override
    public void onApprovalDueDateChangeEvent(final ApprovalDueDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat) {
                Document document = event.getDocument();
                DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();
                ApprovalEvent appEvent = event.getAppEvent();
                // The new due date comes from the approval event. When it is null, the " to" part
                // is left out and the text only says that the due date was changed.
                Timestamp newDueDate = appEvent.getNewDueDate();
                String documentName = document.getName();
                short documentVersion = dvai.getVersionCounter();
                String stageName = dvai.getStageName();

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Due date was changed");
                if (newDueDate != null) {
                    hsb.append(" to ").append(newDueDate);
                }
                hsb.append(" on document \"").append(documentName).append("\" version ").append(documentVersion);
                // The stage suffix is appended without quotes, which gives for example: , stage
                // The first stage.
                if (StringUtils.checkForValue(stageName)) {
                    hsb.append(", stage ").append(stageName);
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * The approval cycle on document "Doc1" version 5 was finished
     * </pre>
     */
    @Override
    public void onApprovalCycleFinishedEvent(final ApprovalCycleFinishedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) {
                // The version number is taken from the approval info's version counter rather than
                // from the document.
                HistoryStringBuilder sb = new HistoryStringBuilder(dateFormat)
                        .append("The approval cycle on document \"").append(event.getDocument().getName())
                        .append("\" version ").append(event.getDocVersionAppInfo().getVersionCounter())
                        .append(" was finished");
                return getHistoryRecord(event, sb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * The approval stage on document "Doc1" version 5 was finished
     * The approval stage on document "Doc1" version 5, stage The first stage was finished
     * </pre>
     */
    @Override
    public void onApprovalStageFinishedEvent(final ApprovalStageFinishedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) {
                DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("The approval stage on document \"").append(event.getDocument().getName())
                        .append("\" version ").append(dvai.getVersionCounter());
                // The stage part sits between the version and "was finished". Without a stage name
                // the text falls back to the first form shown above.
                String stageName = dvai.getStageName();
                if (StringUtils.checkForValue(stageName)) {
                    hsb.append(", stage ").append(stageName);
                }
                hsb.append(" was finished");
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval cycle on document "Doc1" was stopped
     * </pre>
     */
    @Override
    public void onApprovalStoppedEvent(final ApprovalStoppedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                // Only the document name is used; this message carries no version number and no
                // stage.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Approval cycle on document \"")
                        .append(event.getDocument().getName()).append("\" was stopped"));
            }
        });
    }

    /**
     * Writes the "Approval setup for ..." prefix shared by the document-level and next-version
     * approval messages, and always ends it with a space so that callers can append "was
     * modified." or "was cleared." directly. The database lookups run on the handler's context.
     */
    private void addApprovalDocumentDetails(AppContext ctx,
                                            HistoryStringBuilder hsb,
                                            String documentID,
                                            String docVersionID) throws SQLException {
        hsb.append("Approval setup for ");
        // A docVersionID in ID format selects the version-specific wording, loaded through a
        // DocVersionView. Otherwise the document itself is loaded and the wording refers to its
        // next version.
        if (IdGenerator.isIDFormat(docVersionID)) {
            DocVersionView dvv = new ProjectDocMgrDB().loadProjectDocVersionViewById(ctx, docVersionID);
            if (dvv != null) {
                addDocumentVersionDetails(hsb, dvv);
                hsb.append(" ");
            } else {
                // A version ID that has an ID format but finds no view still yields a readable
                // sentence: Approval setup for <unknown> was cleared.
                hsb.append("<unknown> ");
            }
        } else {
            DocumentDB documentDB  = new DocumentDB();
            Document document = new Document();
            documentDB.load(ctx, documentID, document);
            if (document != null && document.isLoaded()) {
                hsb.append("next version of ");
                // Passes no DocVersion, so no " version" part is written: Approval setup for next
                // version of Document "Doc1" .
                appendDocumentVersionDetails(hsb, document.getName(), null);
                hsb.append(" ");
            } else {
                hsb.append("<unknown> ");
            }
        }
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Document "Doc1" version 5 was modified.
     * ({@link ApprovalRuleDiff#getHistoryMessage(ApprovalDiffUtils) changes are described here})
     * Approval setup for next version of Document "Doc1" was modified.
     * ({@link ApprovalRuleDiff#getHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onDocumentApprovalSetupChangedEvent(final DocumentApprovalSetupChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // The document and version come from the new rule carried by the event. The change
                // text itself is produced later from the event's rule difference in
                // getApprovalSetupChangedHistory.
                addApprovalDocumentDetails(ctx, hsb, event.getNewRule().documentID(), event.getNewRule().docVersionID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Document "Doc1" version 5
     * ({@link ApprovalRuleDiff#getDueDateChangeHistoryMessage(ApprovalDiffUtils) changes are described here})
     * Approval setup for next version of Document "Doc1"
     * ({@link ApprovalRuleDiff#getDueDateChangeHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(final DocumentApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                // A builder without a date format is created here, while the other approval setup
                // handlers pass dateFormat. The date format is still handed to ApprovalDiffUtils
                // below.
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), event.getDocVersionId());
                // A missing rule is replaced by an empty ComplexApprovalRule, so the stages from
                // the event can still be attached and described.
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null) {
                    cAppRule = new ComplexApprovalRule();
                }
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                // The diff is built with no old rule and the assembled rule as the new one. Only
                // its due-date message is appended, directly after the prefix and its trailing
                // space.
                hsb.append(new  ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage
                        (new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Document "Doc1" version 5 was cleared.
     * Approval setup for next version of Document "Doc1" was cleared.
     * </pre>
     */
    @Override
    public void onDocumentApprovalSetupClearedEvent(final DocumentApprovalSetupClearedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // The document and version IDs come straight from the event rather than from a
                // rule object, because a cleared setup has no new rule.
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), event.getDocVersionId());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for next version of Document "Doc1" was modified.
     * ({@link ApprovalRuleDiff#getHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onNextVersionApprovalSetupChangedEvent(final NextVersionApprovalSetupChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // Passes null as the version ID, whereas the document handler passes the version
                // from the new rule.
                addApprovalDocumentDetails(ctx, hsb, event.getNewRule().documentID(), null);
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for next version of Document "Doc1"
     * ({@link ApprovalRuleDiff#getDueDateChangeHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onNextVersionApprovalSetupDueDateChangedEvent(final NextVersionApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                // Same due-date flow as the document handler, but it passes null as the version
                // ID.
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), null);
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null) {
                    cAppRule = new ComplexApprovalRule();
                }
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                hsb.append(new  ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage
                        (new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for next version of Document "Doc1" was cleared.
     * </pre>
     */
    @Override
    public void onNextVersionApprovalSetupClearedEvent(final NextVersionApprovalSetupClearedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), null);
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Writes "Approval setup for Folder "Name" " with a trailing space. When the folder cannot be
     * loaded, it writes "Approval setup for Folder <unknown> " instead.
     */
    private void addApprovalFolderDetails(AppContext ctx, HistoryStringBuilder hsb, String folderID)
            throws SQLException {
        hsb.append("Approval setup for ");
        Folder folder = new Folder();
        // The folder is loaded into a fresh object, and isLoaded decides which wording is used.
        new FolderDB().load(ctx, folderID, folder);
        hsb.append("Folder ");
        if (folder != null && folder.isLoaded()) {
            hsb.append("\"").append(folder.getName()).append("\" ");
        } else {
            hsb.append("<unknown> ");
        }
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Folder "Money shots" was modified.
     * ({@link ApprovalRuleDiff#getHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onFolderApprovalSetupChangedEvent(final FolderApprovalSetupChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // The folder ID is taken from the event's new rule.
                addApprovalFolderDetails(ctx, hsb, event.getNewRule().folderID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Folder "Money shots"
     * ({@link ApprovalRuleDiff#getDueDateChangeHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onFolderApprovalSetupDueDateChangedEvent(final FolderApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                // The folder ID comes directly from the event. The rest follows the same due-date
                // flow as the document and project variants.
                addApprovalFolderDetails(ctx, hsb, event.getFolderID());
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null) {
                    cAppRule = new ComplexApprovalRule();
                }
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                hsb.append(new  ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage
                        (new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Folder "Money shots" was cleared.
     * </pre>
     */
    @Override
    public void onFolderApprovalSetupClearedEvent(final FolderApprovalSetupClearedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalFolderDetails(ctx, hsb, event.getFolderID());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Project counterpart of addApprovalFolderDetails: "Approval setup for Project "Boxes" ", or
     * "Project <unknown> " when the project does not load.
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
     * Table of contents:
     * <pre>
     * Approval setup for Project "Boxes" was modified.
     * ({@link ApprovalRuleDiff#getHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onProjectApprovalSetupChangedEvent(final ProjectApprovalSetupChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // The project ID is read from the new rule, while the due-date and cleared
                // handlers use the event's project ID.
                addProjectApprovalDetails(ctx, hsb, event.getNewRule().projectID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Project "Boxes"
     * ({@link ApprovalRuleDiff#getDueDateChangeHistoryMessage(ApprovalDiffUtils) changes are described here})
     * </pre>
     */
    @Override
    public void onProjectApprovalSetupDueDateChangedEvent(final ProjectApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addProjectApprovalDetails(ctx, hsb, event.getProjectId());
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null) {
                    cAppRule = new ComplexApprovalRule();
                }
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                hsb.append(new  ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage
                        (new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Table of contents:
     * <pre>
     * Approval setup for Project "Boxes" was cleared.
     * </pre>
     */
    @Override
    public void onProjectApprovalSetupClearedEvent(final ProjectApprovalSetupClearedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addProjectApprovalDetails(ctx, hsb, event.getProjectId());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Relies on the trailing space left by the add*Details helpers, giving for example: Approval
     * setup for Folder "Money shots" was cleared.
     */
    private ProjectHistoryWrapper getApprovalSetupClearedHistory(ApprovalSetupEvent event, HistoryStringBuilder hsb) {
        return getHistoryRecord(event, hsb.append("was cleared."));
    }

    /**
     * Appends "was modified." and a line break, then the description of the rule difference
     * carried by the event. The diff utilities may query the database, hence the SQLException.
     */
    private ProjectHistoryWrapper getApprovalSetupChangedHistory(ApprovalSetupChangedEvent event,
                                                                 ApprovalDiffUtils diffUtils, HistoryStringBuilder hsb)
            throws SQLException {
        hsb.append("was modified.<br/>");
        return getHistoryRecord(event, hsb.append(event.getApprovalRuleDifference().getHistoryMessage(diffUtils)));
    }

    /**
     * Builds one line per changed attribute, with labels such as "Attribute" or "Specification": -
     * Attribute "Color" new value: Red;<br/>. Lines follow the key order of the map. An empty map
     * yields a builder with nothing appended.
     */
    private HistoryStringBuilder constructAttributeInformation(String dateFormat,
                                                               Map<String, String> changedAttributeMap,
                                                               String label) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
        for (String attributeID : changedAttributeMap.keySet()) {
            // Each attribute's name is looked up by ID through the static
            // AttributeDB.getAttribute. The value is printed exactly as it is stored in the map.
            Attribute attribute = AttributeDB.getAttribute(attributeID);
            hsb.append("- ").append(label).append(" \"").append(attribute.getName()).append("\" new value: ")
                    .append(changedAttributeMap.get(attributeID)).append(";<br/>");
        }
        return hsb;
    }

    @Override
    public void onProjectAttributeChangeEvent(final ProjectAttributeChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                // The attribute lines are appended into an outer builder. The project-level
                // message therefore consists of those lines alone.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append(constructAttributeInformation(dateFormat,
                                event.getChangedAttributes(), "Attribute")));
            }
        });
    }

    @Override
    public void onProjectDocRefClearedEvent(final ProjectDocRefClearedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                // Example: - Attribute "Artwork": reference to "Logo.pdf" is removed because the
                // document is deleted.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("- Attribute \"")
                                .append(event.getAttribute().getName()).append("\": reference to \"")
                                .append(event.getRefDocument().getName())
                                .append("\" is removed because the document is deleted"));
            }
        });
    }

    @Override
    public void onProjectAttributeCategoryChangedEvent(final ProjectAttributeCategoryChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // A null category means the category was removed; otherwise the new category's
                // name is printed.
                if (event.getAttributeCategory() == null) {
                    hsb.append("Project category was reset to have no category");
                } else {
                    hsb.append("Project has new category: ").append(event.getAttributeCategory().getName());
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDocumentRemovedEvent(final DocumentRemovedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {

            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                // Example: Document "Doc1" was deleted from Folder "Art". When the document had no
                // folder, the text ends with "Project Documents" in quotes instead.
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Document \"")
                        .append(event.getRemovedDocument().getName()).append("\" was deleted from ");
                addFolderDetails(hsb, event.getFolder());
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDocumentMovedEvent(final DocumentMovedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                // A move produces two separate records, each in its own executeWithinTransaction
                // call. The deletion is recorded against the source project first, then the
                // addition against the target project. If the second call fails, the first has
                // already run to completion.
                Document fromDocument = event.getFromDocument();
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Document \"")
                        .append(fromDocument.getName()).append("\" was deleted from ");
                addFolderDetails(hsb, event.getFromFolder());
                // Uses the five-argument overload so that the source project and a fixed event ID
                // literal replace the event's own project and event ID. The second record below
                // uses a different literal.
                return getHistoryRecord(
                        event.getOperator(),
                        "00001_0000000025",
                        event.getFromProject().getObjectID(),
                        event.getDocVersionId(),
                        hsb);
            }
        });
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Document \"")
                        .append(event.getToDocument().getName()).append("\" was added to ");
                addFolderDetails(hsb, event.getToFolder());
                return getHistoryRecord(
                        event.getOperator(),
                        "00001_0000000006",
                        event.getToProject().getObjectID(),
                        event.getDocVersionId(),
                        hsb);
            }
        });
    }


    @Override
    public void onDocumentInfoChangedEvent(final DocumentInfoChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                String origName = event.getOldDocument().getName();
                String newName = event.getNewDocument().getName();
                // The rename sentence is written only when the names differ. Objects.equals treats
                // two null names as equal.
                if (!Objects.equals(origName, newName)) {
                    hsb.append("Document \"").append(origName).append("\" is renamed to \"").append(newName)
                            .append("\"");
                }
                String origDescription = event.getOldDocument().getDescription();
                String newDescription = event.getNewDocument().getDescription();
                if (!Objects.equals(origDescription, newDescription)) {
                    // hasValue tells whether the rename sentence was written. If it was, the
                    // description is appended to it; otherwise a standalone sentence naming the
                    // document is written: Document "A" description changed: New text.
                    if (hsb.hasValue()) {
                        hsb.append(", new description: ").append(newDescription);
                    } else {
                        hsb.append("Document \"").append(origName).append("\" description changed: ")
                                .append(newDescription);
                    }
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }


    @Override
    public void onDocumentAttributeCategoryChangedEvent(final DocumentAttributeCategoryChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Document \"")
                        .append(event.getDocument().getName()).append("\" ");
                // The choice depends on whether the category has a name, not on whether a category
                // object exists, so getCategory must return an object.
                if (StringUtils.checkForValue(event.getCategory().getName())) {
                    hsb.append("changed category to: ").append(event.getCategory().getName());
                } else {
                    hsb.append("category was reset to have no category");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDocumentAttributeChangedEvent(final DocumentAttributesChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                // The document name comes first, then a line break and the attribute lines:
                // Document "Doc1"<br/>- Attribute "Color" new value: Red;<br/>.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Document \"")
                                .append(event.getDocument().getName()).append("\"<br/>")
                                .append(constructAttributeInformation(dateFormat,
                                        event.getChangedAttributes(), "Attribute")));
            }
        });
    }

    @Override
    public void onDocumentDocRefClearedEvent(final DocumentDocRefClearedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Document \"").append(event.getDocument().getName())
                                .append("\" Attribute \"")
                                .append(event.getAttribute().getName()).append("\": reference to \"")
                                .append(event.getRefDocument().getName())
                                .append("\" is removed because the document is deleted."));
            }
        });
    }


    @Override
    public void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent event) {
        // Writes one record per project listed in the event, each in its own transaction. An empty
        // or missing list records nothing.
        List<Project> projects = event.getProjects();
        if (CollectionUtils.checkForValue(projects)) {
            for (final Project project : projects) {
                executeWithinTransaction(new HistoryRecordConstructor() {
                    public ProjectHistoryWrapper constructHistoryString(final AppContext ctx,
                                                                        final String dateFormat)
                            throws SQLException, Exception {
                        // The differences are computed inside each project's call from the same
                        // new and old characteristics, so every project receives the same text.
                        StringBuilder charInfo = new CharacteristicHistoryUtil(ctx)
                                .getCharacteristicDifferences(
                                        event.getNewCharacteristics(),
                                        event.getOldCharacteristics());
                        ProjectHistoryWrapper historyRecord = null;
                        // When no characteristic differs, the constructor returns null, and that
                        // project gets neither a history entry nor a synchronization.
                        if (charInfo.length() != 0) {
                            historyRecord = getHistoryRecord(
                                    event.getOperator(),
                                    event.getEventId(),
                                    project.getObjectID(),
                                    event.getDocVersionId(),
                                    new HistoryStringBuilder(dateFormat)
                                            .append("Characteristics of Document \"")
                                            .append(event.getDocument().getName()).append("\" were changed:")
                                            .append(charInfo));
                        }
                        return historyRecord;
                    }
                });
            }
        }
    }

    @Override
    public void onDocVersionRemovedEvent(final DocVersionRemovedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                DocVersion docVer = event.getDocVersion();
                Document document = new Document();
                // The event only carries the version, so the document is loaded by the version's
                // document ID to obtain the name used in the message.
                new DocumentDB().load(ctx, docVer.getDocumentID(), document);
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Document \"").append(document.getName())
                                .append("\" version ").append(docVer.getVersionCounter())
                                .append(" was deleted from the Project"));
            }
        });
    }

    /**
     * Formats a DocVersionView as its document name plus version details. A null view appends
     * nothing, so the BOM messages would then start with their verb text.
     */
    private void addDocumentVersionDetails(HistoryStringBuilder hsb, DocVersionView dvv) {
        if (dvv != null) {
            appendDocumentVersionDetails(hsb, dvv.getDoc().getName(), dvv.getDocVersion());
        }
    }

    /**
     * Appends Document "Doc1" when the name has a value, and " version 5" when a version is given.
     * Either part can appear without the other.
     */
    private void appendDocumentVersionDetails(HistoryStringBuilder hsb, String docName, DocVersion docVersion) {
        if (StringUtils.checkForValue(docName)) {
            hsb.append("Document \"").append(docName).append("\"");
        }
        if (null != docVersion) {
            hsb.append(" version ").append(docVersion.getVersionCounter());
            // A positive revision adds the revision letter in parentheses, giving Document "Doc1"
            // version 5 (letter). Revision 0 adds nothing.
            if (docVersion.getRevision() > 0) {
                hsb.append(" (").append(DocVersion.getRevisionLetter(docVersion.getRevision())).append(")");
            }
        }
    }

    /**
     * A missing folder or a folder without a name is described as "Project Documents" in quotes.
     * Otherwise the text reads Folder "Art".
     */
    private void addFolderDetails(HistoryStringBuilder hsb, Folder folder) {
        if (folder != null && StringUtils.checkForValue(folder.getName())) {
            hsb.append("Folder \"").append(folder.getName()).append("\"");
        } else {
            hsb.append("\"Project Documents\"");
        }
    }

    @Override
    public void onBOMAddedEvent(final BOMAddedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // Example: Document "Panel" version 2 added to the BOM with count 4.
                addDocumentVersionDetails(hsb, event.getDocVersionView());
                hsb.append(" added to the BOM with count ").append(event.getDocBom().getCount());
                return getHistoryRecord(event, hsb);
            }
        });
    }


    @Override
    public void onBOMDeletedEvent(final BOMDeletedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addDocumentVersionDetails(hsb, event.getDocVersionView());
                hsb.append(" deleted from the BOM");
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onBOMChangedEvent(final BOMChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addDocumentVersionDetails(hsb, event.getDocVersionView());
                // Example: Document "Panel" version 2 count changed. New value: 6.
                hsb.append(" count changed. New value: ").append(event.getDocBom().getCount());
                return getHistoryRecord(event, hsb);
            }
        });
    }


    @Override
    public void onProjectCharacteristicsChangedEvent(final ProjectCharacteristicsChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                // Same null-on-no-difference rule as the document characteristics handler, but for
                // a single project.
                StringBuilder charInfo = new CharacteristicHistoryUtil(ctx)
                        .getCharacteristicDifferences(
                                event.getNewCharacteristics(),
                                event.getOldCharacteristics());
                ProjectHistoryWrapper projectHistory = null;
                if (charInfo.length() != 0) {
                    projectHistory = getHistoryRecord(event,
                            new HistoryStringBuilder(dateFormat)
                                    .append("Project Characteristics were changed:")
                                    .append(charInfo));
                }
                return projectHistory;
            }
        });
    }

    @Override
    public void onProjectDueDateChangedEvent(final ProjectDueDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                hsb.append("The Project Due Date ");
                // A due date equal to BaseAttrValue.zeroTime, compared by millisecond value,
                // counts as cleared. Any other value is printed as the new date.
                if (event.getNewDueDate().getTime() != BaseAttrValue.zeroTime.getTime()) {
                    hsb.append("has been changed to: ").append(event.getNewDueDate());
                } else {
                    hsb.append("has been cleared");
                }
                hsb.append(".");
                Project newProject = event.getNewProject();
                Project oldProject = event.getOldProject();
                // Appends the text HistoryUtil builds from the old and new due-date attribute IDs
                // and offsets. The sentence above has already been appended, so the hasValue flag
                // passed here reflects that text.
                hsb.append(HistoryUtil.getAttributeDueDateString(oldProject.getDueDateAttributeID(),
                        newProject.getDueDateAttributeID(), oldProject.getDueDateOffset(),
                        newProject.getDueDateOffset(), hsb.hasValue()));
                return getHistoryRecord(event, hsb);
            }
        });
    }


    @Override
    public void onProjectStatusChangedEvent(final ProjectStatusChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                CustomProjectStatus status = new CustomProjectStatus();
                // Loads the custom status by the new status ID to print its name. The raw ID is
                // also stored as extra info on the record.
                new ProjectStatusesDB().load(ctx, event.getNewStatusID(), status);
                ProjectHistoryWrapper history = getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat)
                                .append("New status: ").append(status.getStatusName()));
                history.setExtraInfo(event.getNewStatusID());
                return history;
            }
        });
    }

    @Override
    public void onProjectInitialStatusEvent(ProjectInitialStatusEvent event) {
        // The initial-status event is handed straight to the status-changed handler, which the
        // call requires ProjectInitialStatusEvent to be a subtype of. It therefore yields the same
        // "New status:" record with the event's own event ID.
        onProjectStatusChangedEvent(event);
    }

    @Override
    public void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent event) {
        // Removed users, removed groups, and each removed user-in-role and group-in-role
        // assignment are recorded separately, each in its own transaction. Kinds with no entries
        // are skipped.
        if (CollectionUtils.checkForValue(event.getRemovedUsers())) {
            executeWithinTransaction(new HistoryRecordConstructor() {
                public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                        throws SQLException, Exception {
                    Project project = new Project();
                    new ProjectDB().load(ctx, event.getProjectId(), project);
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Following User(s) have been removed from the Project ")
                            .append(project.getName()).append(": ");

                    for (User user : event.getRemovedUsers()) {
                        hsb.append(user.getName()).append("; ");
                    }
                    // Removes the "; " after the last name. For example, users Ann and Bob give:
                    // Following User(s) have been removed from the Project Boxes: Ann; Bob.
                    hsb.setLength(hsb.length() - 2);
                    return getHistoryRecord(event, hsb);
                }
            });
        }
        if (CollectionUtils.checkForValue(event.getRemovedGroups())) {
            executeWithinTransaction(new HistoryRecordConstructor() {
                public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                        throws SQLException, Exception {
                    Project project = new Project();
                    new ProjectDB().load(ctx, event.getProjectId(), project);
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Following Groups/Roles have been removed from the Project ")
                            .append(project.getName()).append(": ");

                    for (Group group : event.getRemovedGroups()) {
                        hsb.append(group.getName()).append("; ");
                    }
                    hsb.setLength(hsb.length() - 2);
                    return getHistoryRecord(event, hsb);
                }
            });
        }

        // Each role assignment gets its own record, and null entries in the list are skipped. The
        // project is reloaded in every call to obtain its name.
        if (CollectionUtils.checkForValue(event.getRemovedUsersInRoles())) {
            for (final ProjectUserMemberView userInRole : event.getRemovedUsersInRoles()) {
                if (null != userInRole) {
                    executeWithinTransaction(new HistoryRecordConstructor() {
                        public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                                throws SQLException, Exception {
                            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                            Project project = new Project();
                            new ProjectDB().load(ctx, event.getProjectId(), project);
                            // Example: User "Ann" has been removed from Role "Reviewer" in Project
                            // "Boxes".
                            hsb.append("User \"").append(userInRole.getUserView().getUser().getName()).append("\" has been removed from Role \"")
                                .append(userInRole.getRoleGroup().getName()).append("\" in Project \"")
                                .append(project.getName()).append("\"");
                            return getHistoryRecord(event, hsb);
                        }
                    });
                }
            }
        }
        if (CollectionUtils.checkForValue(event.getRemovedGroupsInRoles())) {
            for (final ProjectGroupMemberView groupInRole : event.getRemovedGroupsInRoles()) {
                if (null != groupInRole) {
                    executeWithinTransaction(new HistoryRecordConstructor() {
                        public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                                throws SQLException, Exception {
                            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                            Project project = new Project();
                            new ProjectDB().load(ctx, event.getProjectId(), project);
                            // Group counterpart: Group "Print" has been removed from Role
                            // "Reviewer" in Project "Boxes".
                            hsb.append("Group \"").append(groupInRole.getGroup().getName()).append("\" has been removed from Role \"")
                                .append(groupInRole.getRoleGroup().getName()).append("\" in Project \"")
                                .append(project.getName()).append("\"");
                            return getHistoryRecord(event, hsb);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent event) {
        // Mirrors onProjectMemberRemovedEvent: plain users and groups produce one record each,
        // while every non-null role assignment produces a record of its own.
        if (CollectionUtils.checkForValue(event.getInvitedUsers())) {
            executeWithinTransaction(new HistoryRecordConstructor() {
                public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                        throws SQLException, Exception {
                    Project project = new Project();
                    new ProjectDB().load(ctx, event.getProjectId(), project);
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Following User(s) have been invited to the Project ")
                            .append(project.getName()).append(": ");

                    for (User user : event.getInvitedUsers()) {
                        hsb.append(user.getName()).append("; ");
                    }
                    hsb.setLength(hsb.length() - 2);
                    return getHistoryRecord(event, hsb);
                }
            });
        }
        if (CollectionUtils.checkForValue(event.getInvitedGroups())) {
            executeWithinTransaction(new HistoryRecordConstructor() {
                public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                        throws SQLException, Exception {
                    Project project = new Project();
                    new ProjectDB().load(ctx, event.getProjectId(), project);
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Following Groups/Roles have been invited to the Project ")
                            .append(project.getName()).append(": ");

                    for (Group group : event.getInvitedGroups()) {
                        hsb.append(group.getName()).append("; ");
                    }
                    hsb.setLength(hsb.length() - 2);
                    return getHistoryRecord(event, hsb);
                }
            });
        }

        if (CollectionUtils.checkForValue(event.getInvitedUsersInRoles())) {
            for (final ProjectUserMemberView userInRole : event.getInvitedUsersInRoles()) {
                if (null != userInRole) {
                    executeWithinTransaction(new HistoryRecordConstructor() {
                        public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                                throws SQLException, Exception {
                            Project project = new Project();
                            new ProjectDB().load(ctx, event.getProjectId(), project);
                            // Example: Following User has been invited to the Project Boxes: Ann
                            // was assigned to Reviewer Role.
                            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Following User has been invited to the Project ")
                                     .append(project.getName()).append(": ")
                                     .append(userInRole.getUserView().getUser().getName()).append(" was assigned to ").append(userInRole.getRoleGroup().getName()).append(" Role.");
                            return getHistoryRecord(event, hsb);
                        }
                    });
                }
            }
        }

        if (CollectionUtils.checkForValue(event.getInvitedGroupsInRoles())) {
            for (final ProjectGroupMemberView groupInRole : event.getInvitedGroupsInRoles()) {
                if (null != groupInRole) {
                    executeWithinTransaction(new HistoryRecordConstructor() {
                        public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                                throws SQLException, Exception {
                            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                            Project project = new Project();
                            new ProjectDB().load(ctx, event.getProjectId(), project);
                            hsb.append("Following Group has been invited to the Project ")
                                .append(project.getName()).append(": ");
                            hsb.append(groupInRole.getGroup().getName()).append(" was assigned to ").append(groupInRole.getRoleGroup().getName()).append(" Role.");
                            // When the group role assignment names a representative user, that
                            // user is added as an extra sentence.
                            if (null != groupInRole.getAssigneeUser()) {
                                hsb.append(" User " + groupInRole.getAssigneeUser().getName() + " was chosen as the Group representative for this Group Role Assignment.");
                            }
                            return getHistoryRecord(event, hsb);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFolderAddedEvent(final FolderAddedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat)
                                .append("Folder \"").append(event.getFolder().getName())
                                .append("\" was added to the Project."));
            }
        });
    }


    @Override
    public void onFolderChangedEvent(final FolderChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                Folder newFolder = event.getNewFolder();
                Folder oldFolder = event.getOldFolder();
                // The name sentence ends with a line break so that a push-through sentence can
                // follow on its own line. If nothing differs, the builder gets no text here.
                if (!Objects.equals(newFolder.getName(), oldFolder.getName())) {
                    hsb.append("The name of folder \"").append(oldFolder.getName()).append("\" was changed to \"")
                            .append(newFolder.getName()).append("\".<br/>");
                }
                if (!Objects.equals(newFolder.getLanConfig(), oldFolder.getLanConfig())) {
                    // A configuration ID with a value is loaded to print the configuration's name.
                    // An empty value means the configuration was removed from the folder.
                    if (StringUtils.checkForValue(newFolder.getLanConfig())) {
                        PushThroughconfig config = new PushThroughconfig();
                        new PushThroughconfigDB().load(ctx, newFolder.getLanConfig(), config);
                        hsb.append("The push through configuration of \"").append(newFolder.getName())
                                .append("\" was set to \"")
                                .append(config.getName()).append("\".");
                    } else {
                        hsb.append("The push through configuration of \"").append(newFolder.getName())
                                .append("\" was removed.");
                    }

                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onFolderDeletedEvent(final FolderDeletedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat)
                                .append("Folder \"").append(event.getFolder().getName())
                                .append("\" was removed from the Project."));
            }
        });
    }

    @Override
    public void onProjectManagerChangedEvent(final ProjectManagerChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder sb = new HistoryStringBuilder(dateFormat)
                        .append("The project manager was changed to ");
                // With no group set, the new manager is a user shown by display name and user ID.
                // Otherwise the wording depends on whether the group is a role.
                if (event.getNewPMGroup() == null) {
                    sb.append("User ").append("\"").append(event.getNewPMUser().getDisplayNameAndUserId()).append("\"");
                } else {
                    if (event.getNewPMGroup().isRole()) {
                        sb.append("Role ").append("\"");
                    } else {
                        sb.append("Group ").append("\"");
                    }
                    sb.append(event.getNewPMGroup().getName()).append("\"");
                }

                return getHistoryRecord(event, sb);
            }
        });
    }

    @Override
    public void onSalesPersonChangedEvent(final SalesPersonChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                String newSalesPersonID = event.getNewProject().getSalespersonID();
                hsb.append("Project \"").append(event.getNewProject().getName()).append("\" ");
                // Only a salesperson ID in ID format is loaded and named; any other value is
                // reported as a removal.
                if (IdGenerator.isIDFormat(newSalesPersonID)) {
                    User user = new User();
                    new UserDB().load(ctx, newSalesPersonID, user);
                    hsb.append("Salesperson changed to ").append("\"").append(user.getDisplayNameAndUserId()).append("\"");
                } else {
                    hsb.append("Salesperson has been removed");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onProjectCustomerChangedEvent(final ProjectCustomerChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                String newCustomerID = event.getNewProject().getCustomerID();
                String newLocationID = event.getNewProject().getLocationID();
                // The sentence uses the old project's name, while the customer and location IDs
                // come from the new project.
                hsb.append("Project \"").append(event.getOldProject().getName()).append("\" ");
                if (!IdGenerator.isIDFormat(newCustomerID)) {
                    hsb.append("Customer has been removed");
                } else {
                    hsb.append("Customer changed to \"");
                    Company customer = new Company();
                    new CompanyDB().load(ctx, newCustomerID, customer);
                    hsb.append(customer.getLegalName());
                    // The location is added only when its ID has an ID format, giving Customer
                    // changed to "Acme Ltd/Berlin".
                    if (IdGenerator.isIDFormat(newLocationID)) {
                        Location location = new Location();
                        new LocationDB().load(ctx, newLocationID, location);
                        hsb.append("/").append(location.getName());
                    }
                    hsb.append("\"");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onProjectInformationChangedEvent(final ProjectInformationChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                String origName = event.getOldProject().getName();
                String newName = event.getNewProject().getName();
                String origDesc = event.getOldProject().getDescription();
                String newDesc = event.getNewProject().getDescription();
                // A rename with a changed description gives: Project "A" renamed to "B"; new
                // description: Text. A description-only change is handled in the else branch.
                if (!Objects.equals(origName, newName)) {
                    hsb.append("Project \"").append(origName).append("\" renamed to \"").append(newName).append("\"");
                    if (!Objects.equals(origDesc, newDesc)) {
                        hsb.append("; new description: ").append(newDesc);
                    }
                } else if (!Objects.equals(origDesc, newDesc)) {
                    // Only this description-only branch prints "<empty>" for a blank description.
                    // The rename branch prints the new description as it is.
                    hsb.append("Project \"").append(origName).append("\" changed description: ")
                            .append(StringUtils.checkForValue(newDesc) ? newDesc : "<empty>");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onUserMemberPermissionsChangedEvent(final UserMemberPermissionsChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("User ").append(event.getUser().getDisplayNameAndUserId()).append(" permission changed");
                // Returns null, so nothing is stored or synchronized, when no listed permission
                // actually changed.
                if (appendPermissionHistoryMessage(hsb, event)) {
                    return getHistoryRecord(event, hsb);
                } else {
                    return null;
                }
            }
        });
    }

    @Override
    public void onGroupMemberPermissionsChangedEvent(final GroupMemberPermissionsChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx,
                                                                String dateFormat)
                    throws SQLException, Exception {
                // The wording begins with Role or Group depending on isRole, for example: Role
                // "Reviewer" permission changed on folder "Art":.
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append(event.getGroup().isRole() ? "Role \"" : "Group \"")
                        .append(event.getGroup().getName()).append("\" permission changed");
                if (appendPermissionHistoryMessage(hsb, event)) {
                    return getHistoryRecord(event, hsb);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Appends the optional folder part, a colon, and one line per changed permission. It returns
     * whether any line was added, which the two handlers use to drop empty messages.
     */
    private boolean appendPermissionHistoryMessage(HistoryStringBuilder hsb,
                                                   MemberPermissionsChangedEvent event) {
        boolean changed = false;
        if (event.getFolder() != null) {
            hsb.append(" on folder \"").append(event.getFolder().getName()).append("\"");
        }
        hsb.append(":");
        Map<String, Boolean> permDiff = event.getPermissionDifferences();
        // Walks the fixed display order instead of the map, so lines always appear in the same
        // order. Map keys missing from that order are never printed.
        for (String key : Permission.Actions.getDisplayOrder()) {
            Boolean permissionGranted = permDiff.get(key);
            if (permissionGranted != null) {
                // "Change Task" is not reported for folder-level changes. For example, a folder
                // diff containing only Change Task returns false, and the handler then records
                // nothing.
                if (!("Change Task".equals(key) && event.getFolder() != null)) {
                    changed = true;
                    hsb.append("<br/>- ").append(key).append(" permission ")
                            .append(permissionGranted ? "granted" : "denied");
                }
            }
        }
        return changed;
    }

    @Override
    public void onChildRelationAddedEvent(final ChildRelationAddedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                // Records the child project's name on the event's project: Project "Sub" was added
                // as Child Project.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Project \"")
                            .append(event.getChildProject().getName())
                            .append("\" was added as Child Project"));
            }
        });

    }

    @Override
    public void onChildRelationRemovedEvent(final ChildRelationRemovedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Project \"")
                            .append(event.getChildProject().getName())
                            .append("\" was removed as Child Project"));
            }
        });

    }

    @Override
    public void onParentRelationAddedEvent(final ParentRelationAddedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                // Records the parent project's name on the event's project.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Project \"")
                            .append(event.getParentProject().getName())
                            .append("\" was added as Parent Project"));
            }
        });

    }

    @Override
    public void onParentRelationRemovedEvent(final ParentRelationRemovedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Project \"")
                            .append(event.getParentProject().getName())
                            .append("\" was removed as Parent Project"));
            }
        });

    }


    @Override
    public void onProjectCreatedByWFEvent(final ProjectCreatedByWFEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                // The URL part is added only when the event carries one: Project "Boxes"
                // created/updated on "host" by system (automatically).
                String onString = "";
                if (StringUtils.checkForValue(event.getWebcenterURL())) {
                    onString = " on \"" + event.getWebcenterURL() + "\"";
                }
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Project \"")
                        .append(event.getProjectName()).append("\" created/updated").append(onString)
                        .append(" by system (automatically)"));
            }
        });
    }

    @Override
    public void onProjectDeletedEvent(final ProjectDeletedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Project deleted"));
            }
        });
    }

    @Override
    public void onProjectRestoredEvent(final ProjectRestoredEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Project restored"));
            }
        });
    }

    @Override
    public void onTaskStatusChangedEvent(final TaskStatusChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                ProjectWcTask task = event.getTask();
                Exception exception = event.getException();
                // A failed status change reports the exception message and adds no operator part.
                // A successful one names the new status and appends who made the change.
                if (exception != null) {
                    hsb.append("The status of \"").append(task.getName()).append("\" task could not be changed due to ")
                            .append(exception.getMessage());
                } else {
                    hsb.append("Task \"").append(task.getName()).append("\" status was changed to \"")
                            .append(event.getStatus().getStatusName()).append("\"");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onTaskAssignmentChangedEvent(final TaskAssignmentChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException {
                // The task name and owner lookup are skipped entirely when the owner ID is
                // unchanged, because the constructor returns null.
                if (Objects.equals(event.getOldTaskOwnerID(), event.getNewTaskOwnerID())) {
                    // owner did not change, nothing to record
                    return null;
                }
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"");
                hsb.append(event.getTaskName()).append("\" ");
                // A new owner ID in ID format is loaded as either a group or a user, according to
                // isNewGroupOwner. Any other value is reported as assigned to nobody.
                if (IdGenerator.isIDFormat(event.getNewTaskOwnerID())) {
                    hsb.append("was assigned to ");
                    if (event.isNewGroupOwner()) {
                        Group group = new Group();
                        new GroupDB().load(ctx, event.getNewTaskOwnerID(), group);
                        if (group.isRole()) {
                            hsb.append("Role ");
                        } else {
                            hsb.append("Group ");
                        }
                        hsb.append(group.getName());
                    } else {
                        User user = new UserDB().loadSimpleUserInfoById(ctx, event.getNewTaskOwnerID());
                        hsb.append("User ").append(user.getDisplayNameAndUserId());
                    }
                } else {
                    hsb.append("assignee was changed to <nobody>.");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onTaskChecklistChangedEvent(final TaskChecklistChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                ProjectWcTask task = event.getTask();
                ProjectWcTaskChecklistItem item = event.getChecklistItem();
                WcTaskTypeChecklistItem checkListItem = new WcTaskTypeChecklistItem();
                // The checklist item of the task only references its type item, so that item is
                // loaded to obtain the name shown in the message.
                new WcTaskTypeChecklistItemDB().load(ctx, item.getChecklistID(), checkListItem);
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("The checklist item \"").append(checkListItem.getItemName())
                        .append("\" in the checklist of Task \"").append(task.getName()).append("\" was ");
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
    public void onTaskCreatedEvent(final TaskCreatedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException {
                // The creator is loaded from the event's creator ID rather than from the operator.
                User user = new UserDB().loadSimpleUserInfoById(ctx, event.getTaskCreatorID());
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                ProjectWcTask task = event.getTask();
                hsb.append("Task \"").append(task.getName()).append("\" has been created by User ")
                        .append(user.getDisplayNameAndUserId());
                // Predecessors are listed only when the task has any. Their names come from views
                // loaded by the predecessor IDs collected from the task's relations.
                if (CollectionUtils.checkForValue(task.getPredecessors())) {
                    try {
                        hsb.append("<br/>With predecessor(s): ");
                        Vector<String> taskIds = new Vector<String>();
                        Vector<ProjectWcTaskView> tasks = new Vector<ProjectWcTaskView>();
                        for (WcTaskRelation relation : task.getPredecessors()) {
                            taskIds.add(relation.getPredecessorID());
                        }
                        new ProjectWcTaskMgrDB().loadWcTasksByIds(ctx, taskIds, tasks);
                        addPredecessorsToString(hsb, tasks);
                        if (task.getLinkPredecsDocs()) {
                            hsb.append("<br/>").append("Predecessor documents will be linked");
                        }
                    } catch (Exception e) {
                        // Any failure while loading predecessors is logged and rethrown as
                        // WebCenterRemoteException. executeWithinTransaction then catches it and
                        // wraps it again.
                        _logger.log(Level.SEVERE, "HistoryListener:onTaskCreatedEvent", e);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onTaskDateChangedEvent(final TaskDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException {
                ProjectWcTask oldTask = event.getOldTask();
                ProjectWcTask newTask = event.getNewTask();
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // Each changed date gets its own sentence. The estimated-date and lead-time
                // sentences add a <br/> before them only when hasValue shows that earlier text
                // exists.
                if (!Objects.equals(oldTask.getDueDate(), newTask.getDueDate())) {
                    appendTaskDateChangedSubstring(hsb, "Due Date changed from ", newTask.getName(),
                            oldTask.getDueDate(), newTask.getDueDate());
                }

                // The due-date attribute text is appended between the due-date and estimated-date
                // sentences. It receives hasValue so that it knows whether a sentence precedes it.
                hsb.append(HistoryUtil.getAttributeDueDateString(oldTask.getDueDateAttributeID(),
                        newTask.getDueDateAttributeID(), oldTask.getDueDateOffset(), newTask.getDueDateOffset(),
                        hsb.hasValue()));

                if (!Objects.equals(oldTask.getEstimatedDate(), newTask.getEstimatedDate())) {
                    // estimated date state has changed
                    if (hsb.hasValue()) {
                        hsb.append("<br/>");
                    }
                    appendTaskDateChangedSubstring(hsb, "Estimated Date changed from ", newTask.getName(),
                            oldTask.getEstimatedDate(), newTask.getEstimatedDate());
                }
                if (oldTask.getLeadTime() != newTask.getLeadTime()) {
                    // lead time state has changed
                    if (hsb.hasValue()) {
                        hsb.append("<br/>");
                    }
                    // Example: Task "Print" Lead Time changed from (1 days, 4 hours) to (2 days, 0
                    // hours).
                    hsb.append("Task \"").append(newTask.getName()).append("\" Lead Time changed from ")
                            .append("(").append(oldTask.getLeadTimeDays()).append(" days, ").append(oldTask.getLeadTimeHours()).append(" hours)")
                            .append(" to ")
                            .append("(").append(newTask.getLeadTimeDays()).append(" days, ").append(newTask.getLeadTimeHours()).append(" hours)");
                }

                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Writes Task "name" followed by the label and the old and new values. A null value or a value
     * equal to BaseAttrValue.zeroTime is shown as <no date>, for example: Due Date changed from
     * <no date> to the new timestamp.
     */
    private void appendTaskDateChangedSubstring(HistoryStringBuilder hsb, String label, String name, Timestamp oldTS, Timestamp newTS) {
        hsb.append("Task \"").append(name).append("\" ")
            .append(label);
        if (oldTS != null && !Objects.equals(oldTS, BaseAttrValue.zeroTime)) {
            hsb.append(oldTS);
        } else {
            hsb.append("<no date>");
        }
        hsb.append(" to ");
        if (newTS != null && !Objects.equals(newTS, BaseAttrValue.zeroTime)) {
            hsb.append(newTS);
        } else {
            hsb.append("<no date>");
        }
    }

    @Override
    public void onTaskDeletedEvent(final TaskDeletedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("Task \"").append(event.getTask().getName()).append("\" was deleted");
                appendOperatorInfo(ctx, hsb, event.getOperator());
                // Uses the explicit outer-instance form to reach the same event-based
                // getHistoryRecord overload as the other handlers.
                return HistoryListener.this.getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Joins the document version details of each view with <br/>, then removes the last 5
     * characters, which is exactly the final "<br/>". A null or empty list yields an empty
     * builder.
     */
    private HistoryStringBuilder getDocumentInfo(List<DocVersionView> docVersionViewList) {
        HistoryStringBuilder docInfo = new HistoryStringBuilder();
        if (CollectionUtils.checkForValue(docVersionViewList)) {
            for (DocVersionView docVersionView : docVersionViewList) {
                addDocumentVersionDetails(docInfo, docVersionView);
                docInfo.append("<br/>");
            }
            docInfo.replace(docInfo.length() - 5, docInfo.length(), "");
        }
        return docInfo;
    }

    @Override
    public void onTaskDocumentLinkedEvent(final TaskDocumentLinkedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder docInfo = getDocumentInfo(event.getDocuments());
                // An empty document list produces no record at all. The same rule applies in the
                // unlinked handler below.
                if (docInfo.length() == 0) {
                    return null;
                }
                ProjectWcTask task = event.getTask();
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Following documents were linked to Task \"")
                                .append(task.getName()).append("\"<br/>").append(docInfo.toString()));
            }
        });
    }

    @Override
    public void onTaskDocumentUnlinkedEvent(final TaskDocumentUnlinkedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder docInfo = getDocumentInfo(event.getDocuments());
                if (docInfo.length() == 0) {
                    return null;
                }
                ProjectWcTask task = event.getTask();
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat)
                                .append("Following documents were unlinked from Task \"")
                                .append(task.getName()).append("\"<br/>").append(docInfo.toString()));
            }
        });
    }

    @Override
    public void onTaskPredecessorsChangedEvent(final TaskPredecessorsChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws Exception {
                // The new predecessors are read from the database, while the old ones come from
                // the event. Both sides are reduced to ID lists for the comparison.
                Vector<ProjectWcTask> newPredecessorsVector = new Vector<ProjectWcTask>();
                new ProjectWcTaskMgrDB().loadTaskPredecessors(ctx, event.getTask().getObjectID(),
                        newPredecessorsVector);
                Vector<String> origPredecessorsIDs = ProjectWcTask.getTaskIDsFromVector(event.getOldPredecessorsList());
                Vector<String> newPredecessorsIDs = ProjectWcTask.getTaskIDsFromVector(newPredecessorsVector);
                // Equal sizes plus containsAll are treated as unchanged, regardless of order. For
                // example, old [A,B] and new [B,A] record nothing, while [A] and [A,C] record a
                // message listing both sides.
                if (origPredecessorsIDs.size() == newPredecessorsIDs.size()
                        && origPredecessorsIDs.containsAll(newPredecessorsIDs)) {
                    // predecessors did not change, nothing to record
                    return null;
                }
                HistoryStringBuilder sb = new HistoryStringBuilder(dateFormat).append("Task \"");
                sb.append(event.getTask().getName());
                sb.append("\" changed predecessors<br/>Old predecessors: ");
                addPredecessorsToString(sb, event.getOldPredecessorsList());
                sb.append("<br/>New predecessors: ");
                addPredecessorsToString(sb, newPredecessorsVector);
                return getHistoryRecord(event, sb);
            }
        });
    }

    private void addPredecessorsToString(HistoryStringBuilder hsb, List<? extends ProjectWcTask> predecessorsList) {
        if (!CollectionUtils.checkForValue(predecessorsList)) {
            hsb.append("<none>");
        } else {
            for (ProjectWcTask oldPredecessor : predecessorsList) {
                hsb.append(oldPredecessor.getName());
                hsb.append(", ");
            }
            hsb.setLength(hsb.length() - 2);
        }
    }

    @Override
    public void onTaskSpecificationChangedEvent(final TaskSpecificationChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                // The same attribute lines as for projects, but labeled "Specification" and
                // preceded by the new task's name.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Task \"")
                                .append(event.getNewTask().getName()).append("\"<br/>")
                                .append(constructAttributeInformation(dateFormat,
                                        event.getChangedAttributes(),
                                        "Specification")));
            }
        });
    }

    @Override
    public void onTaskDocRefClearedEvent(final TaskDocRefClearedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                Document document = event.getDocument();
                Attribute attribute = event.getAttribute();
                ProjectWcTask task = event.getTask();
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Task \"").append(task.getName())
                                .append("\" Specification \"")
                                .append(attribute.getName()).append("\": document \"")
                                .append(document.getName()).append("\" is removed because the document is deleted"));
            }
        });
    }

    @Override
    public void onTaskInformationChangedEvent(final TaskInformationChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                ProjectWcTask oldTask = event.getOldTask();
                ProjectWcTask newTask = event.getNewTask();

                String oldName = oldTask.getName();
                String newName = newTask.getName();

                String oldDescription = oldTask.getDescription();
                String newDescription = newTask.getDescription();

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

                // The task name is always written, so this message is never empty. A rename reads:
                // Task "A" changed name: "B".
                if (Objects.equals(oldName, newName)) {
                    hsb.append("Task \"").append(newName).append("\"");
                } else {
                    hsb.append("Task \"").append(oldName).append("\" changed name: \"").append(newName).append("\"");
                }
                if (!Objects.equals(oldDescription, newDescription)) {
                    hsb.append("<br/>").append("New description: ").append(newDescription);
                }
                // Reports only a flip of the link-predecessor-documents flag, naming the new state
                // as on or off.
                if (oldTask.getLinkPredecsDocs() != newTask.getLinkPredecsDocs()) {
                    hsb.append("<br/>").append("Turned ").append(newTask.getLinkPredecsDocs() ? "on" : "off")
                            .append(" option to automatically link Documents from predecessor Tasks when Task is started ");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onTaskStartedEvent(final TaskStartedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                // A record is produced only when the old status ID equals one fixed literal and
                // the new one does not equal a second literal, both compared case-insensitively.
                // For any other transition this handler returns null.
                if (event
                        .getOldTask()
                        .getStatusID()
                        .equalsIgnoreCase("00001_0000000001")
                        && !event.getNewTask().getStatusID()
                        .equalsIgnoreCase("00001_0000000003")) {
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                            .append("Task \"").append(event.getNewTask().getName()).append("\" was started");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                    return getHistoryRecord(event, hsb);
                }
                return null;
            }
        });
    }

    /**
     * Appends " by " and then either the system wording or the user's display name and ID. It uses
     * the real operator ID from the Operator, which is loaded from UserDB for non-system users.
     */
    private void appendOperatorInfo(AppContext ctx, HistoryStringBuilder hsb, Operator operator)
            throws SQLException {
        hsb.append(" by ");
        String userID = operator.getRealOperatorId();
        if (User.isSysUserID(userID)) {
            hsb.append("system (automatically)");
        } else {
            User user = new User();
            new UserDB().load(ctx, userID, user);
            hsb.append("User ").append(user.getDisplayNameAndUserId());
        }
    }

    @Override
    public void onTaskCompletedEvent(final TaskCompletedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                // A record is produced only when the new status ID equals the fixed literal and
                // the old one does not, so repeated events for an already matching task record
                // nothing.
                if (!event.getOldTask().getStatusID().equalsIgnoreCase("00001_0000000003")
                        && event.getNewTask().getStatusID().equalsIgnoreCase("00001_0000000003")) {
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                            .append("Task \"").append(event.getNewTask().getName()).append("\" was completed ");
                    // The signature note is inserted before the operator part only for signed
                    // tasks.
                    if (event.getNewTask().isSigned())
                        hsb.append("with signature");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                    return getHistoryRecord(event, hsb);
                }
                return null;
            }
        });
    }

    @Override
    public void onWorkflowCanceledEvent(final WorkflowCanceledEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // An error message, when present, becomes the whole text and no operator part is
                // added. Otherwise the workflow name and operator are recorded.
                if (StringUtils.checkForValue(event.getErrorMessage())) {
                    hsb.append(event.getErrorMessage());
                } else {
                    hsb.append("Workflow \"").append(event.getWorkflow().getName()).append("\" was canceled");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onRuleSucceededEvent(final RuleSucceededEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Rule \"").append(event.getRule().getName())
                                .append("\" was successfully executed"));
            }
        });
    }

    @Override
    public void onRuleFailedEvent(final RuleFailedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Rule \"")
                        .append(event.getRule().getName()).append("\" has failed with message(s): <br/>");
                // Every error message is followed by its own <br/>, so the text also ends with a
                // line break.
                for (IActionError error : event.getErrors()) {
                    hsb.append(error.getMessage()).append("<br/>");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onExecutedJSRuleActionEvent(final ExecutedJSRuleActionEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                // Records the name of the executed script.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Executed JavaScript Rule Action: ")
                                .append(event.getScript().getName()));
            }
        });
    }

    @Override
    public void onDiscussionThreadStartedEvent(final DiscussionThreadStartedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // The triplet holds the context type label, the context object's name and the
                // subject, in that order, as built by getDiscussionEventThreadDetails.
                Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
                String threadContextType = threadDetails.getA();
                String threadContextName = threadDetails.getB();
                String threadSubject = threadDetails.getC();
                // Project threads get "New Project Discussion"; document and task threads get "New
                // Discussion".
                if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
                    hsb.append("New Project Discussion");
                } else {
                    hsb.append("New Discussion");
                }
                if (StringUtils.checkForValue(threadContextName)) {
                    // Task threads use " in " and others use " about ". Project threads never get
                    // this part because their context name stays empty, which gives for example:
                    // New Discussion in Task "Print".
                    String preposition =
                            event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK ? " in " : " about ";
                    hsb.append(preposition).append(threadContextType).append(" \"").append(threadContextName).append("\"");
                }
                if (StringUtils.checkForValue(threadSubject)) {
                    hsb.append(". Subject: \"").append(threadSubject).append("\"");
                }
                // The message body is converted from HTML to plain text through HTMLSanitizer
                // before it is embedded in quotes.
                if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
                    hsb.append(". Message: \"")
                        .append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true))
                        .append("\"");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDiscussionThreadDeletedEvent(final DiscussionThreadDeletedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
                String threadContextType = threadDetails.getA();
                String threadContextName = threadDetails.getB();
                String threadSubject = threadDetails.getC();
                // Only project threads get their type label in front, which reads: Project
                // Discussion deleted.
                if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
                    hsb.append(threadDetails.getA()).append(" ");
                }
                hsb.append("Discussion deleted");
                if (StringUtils.checkForValue(threadContextName)) {
                    String preposition =
                            event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK ? " in " : " about ";
                    hsb.append(preposition).append(threadContextType).append(" \"").append(threadContextName).append("\"");
                }
                if (StringUtils.checkForValue(threadSubject)) {
                    hsb.append(". Subject: \"").append(threadSubject).append("\"");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDiscussionMessageAddedEvent(final DiscussionMessageAddedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
                String threadContextType = threadDetails.getA();
                String threadContextName = threadDetails.getB();
                String threadSubject = threadDetails.getC();
                // The type label is always written, for example: New post in Document Discussion:
                // "Colors". Document: "Doc1". For a thread type outside the three handled cases,
                // the label is an empty string.
                hsb.append("New post in ").append(threadContextType).append(" Discussion");
                if (StringUtils.checkForValue(threadSubject)) {
                    hsb.append(": \"").append(threadSubject).append("\"");
                }
                if (StringUtils.checkForValue(threadContextName)) {
                    hsb.append(". ").append(threadContextType).append(": \"").append(threadContextName).append("\".");
                }
                if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
                    hsb.append(" Message: \"")
                        .append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true))
                        .append("\"");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDiscussionMessageDeletedEvent(final DiscussionMessageDeletedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
                String threadContextType = threadDetails.getA();
                String threadContextName = threadDetails.getB();
                String threadSubject = threadDetails.getC();
                hsb.append("Post deleted in ").append(threadContextType).append(" Discussion");
                if (StringUtils.checkForValue(threadSubject)) {
                    hsb.append(": \"").append(threadSubject).append("\"");
                }
                if (StringUtils.checkForValue(threadContextName)) {
                    hsb.append(". ").append(threadContextType).append(": \"").append(threadContextName).append("\"");
                }
                if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
                    hsb.append(". Message: \"")
                        .append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true))
                        .append("\"");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    /**
     * Returns a label, name and subject that are empty strings unless filled below. The label is
     * set for project, document and task threads. The subject is set for document and project
     * threads. The name is set for document and task threads, and only when the context object
     * loads.
     */
    private Triplet<String, String, String> getDiscussionEventThreadDetails(DiscussionEvent event, AppContext ctx) throws SQLException {
        String threadSubject = "";
        String threadContextTypeName = "";
        String threadContextName = "";
        switch (event.getThread().getThreadContextType()) {
            case PROJECT: {
                threadContextTypeName = "Project";
                break;
            }
            case DOCUMENT: {
                threadContextTypeName = "Document";
                break;
            }
            case TASK: {
                threadContextTypeName = "Task";
                break;
            }
            default: {
                // nothing to do
                break;
            }
        }
        if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.DOCUMENT) {
            threadSubject = event.getThread().getSubject();
            Document contextDoc = new Document();
            // The document name is used only when load reports success; otherwise the name stays
            // empty and the handlers leave out the name part.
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
        // A task thread never gets a subject here, so the handlers' subject parts are skipped for
        // task discussions.
        return new Triplet<String, String, String>(threadContextTypeName, threadContextName, threadSubject);
    }

    @Override
    public void onDocumentDownloadedEvent(final DocumentDownloadedEvent event) {
        // The downloaded documents are regrouped by project once, outside the transactions. Each
        // project then gets its own record listing only its documents.
        Map<String, Map<String, DocVersion>> downloadedDocuments =
                DownloadedDocumentData.convertToProjectBasedMap(event.getDownloadedDocuments());
        for (final String projectID : downloadedDocuments.keySet()) {
            executeWithinTransaction(new HistoryRecordConstructor() {

                @Override
                public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                        throws SQLException, Exception {
                    Operator operator = event.getOperator();
                    StringBuilder fromString = new StringBuilder();
                    // For a download by an unauthenticated user, the IP address is added to the
                    // text and the record is attributed to the user who created the download link,
                    // found by name. If no user with that name is found, a fixed system operator
                    // ID is used instead.
                    if (!operator.isAuthenticatedUser()) {
                        fromString.append(" from IP: ").append(operator.getIPAdress());
                        User user = new User();
                        if (new UserDB().findUserByName(ctx, event.getDownloadLinkGeneratorUserName(), user)) {
                            operator = new Operator(user.getObjectID());
                        } else {
                            operator = new Operator("SYSTEM_000000001");
                            _logger.log(Level.WARNING
                                    , "The User who generated the download link with name: "
                                            + event.getDownloadLinkGeneratorUserName()
                                            + " could not be found, using System User instead");
                        }
                    }

                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                    Map<String, DocVersion> documentDetails = downloadedDocuments.get(projectID);
                    // Several documents are listed one per line after a heading. A single document
                    // reads, for example: Document "Doc1" version 5 was downloaded from IP:
                    // 10.0.0.1.
                    if (documentDetails.size() > 1) {
                        hsb.append("Following documents were downloaded").append(fromString).append(":");
                        for (String documentName : documentDetails.keySet()) {
                            DocVersion docVersion = documentDetails.get(documentName);
                            hsb.append("<br/>");
                            appendDocumentVersionDetails(hsb, documentName, docVersion);
                        }
                    } else {
                        String documentName = documentDetails.keySet().iterator().next();
                        DocVersion docVersion = documentDetails.get(documentName);
                        appendDocumentVersionDetails(hsb, documentName, docVersion);
                        hsb.append(" was downloaded").append(fromString);
                    }
                    // Uses the possibly replaced operator, not the event's own, together with the
                    // project ID of this group.
                    return getHistoryRecord(
                            operator,
                            event.getEventId(),
                            projectID,
                            event.getDocVersionId(),
                            hsb);
                }
            });

        }
    }

    @Override
    public void onPerspectiveDownloadedEvent(PerspectiveDownloadedEvent event) {
        // A lambda works here because HistoryRecordConstructor declares a single abstract method.
        // Unlike the other handlers, the version ID is printed raw in parentheses.
        executeWithinTransaction((ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                    .append("Perspective \"").append(event.getPerspectiveName())
                    .append("\" was downloaded for \"").append(event.getDocumentName())
                    .append("\" (").append(event.getDocVersionId()).append(")");
            return getHistoryRecord(event, hsb);
        });
    }

    @Override
    public void onDocumentUploadEvent(final DocumentUploadEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Document \"")
                        .append(event.getDocument().getName()).append("\" was added to ");
                addFolderDetails(hsb, event.getFolder());
                // Link documents get " as link" after the folder part.
                if (event.isLinkDoc()) {
                    hsb.append(" as link");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDocumentVersionUploadEvent(final DocVersionUploadEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                DocVersion docVersion = event.getDocVersion();
                Document document = new Document();
                new DocumentDB().load(ctx, docVersion.getDocumentID(), document);
                // When the document does not load, the builder stays without text. The record is
                // still returned, and writeToDB's value check then decides whether anything is
                // stored.
                if (document.isLoaded()) {
                    appendDocumentVersionDetails(hsb, document.getName(), docVersion);
                    hsb.append(" was added to ");
                    addFolderDetails(hsb, event.getFolder());
                }

                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDocInheritApprovalSetupEvent(final DocInheritApprovalSetupEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(AppContext ctx, String dateFormat)
                    throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
                DocVersionView docVersionView = projectDocMgrDB.loadProjectDocVersionViewById(ctx, event.getDocVersionId());
                if (null != docVersionView) {
                    // The source is called Folder when the event's folder ID has an ID format,
                    // otherwise Project. When the version view cannot be loaded, no text is added.
                    hsb.append("Applied Default ")
                        .append(IdGenerator.isIDFormat(event.getFolderID()) ? "Folder" : "Project").append(" Approval Settings for ");
                    addDocumentVersionDetails(hsb, docVersionView);
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDocInitialDueDateChangedEvent(final DocInitialDueDateChangedEvent event) {
        executeWithinTransaction(new HistoryRecordConstructor() {
            @Override
            public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                ComplexApprovalRule newRule = event.getNewRule();
                // The rule's document and version IDs select the document or next-version wording.
                // The initial due-date part of the rule difference follows a line break.
                addApprovalDocumentDetails(ctx, hsb, newRule.documentID(), newRule.docVersionID());
                hsb.append(" was modified.<br/>");
                return getHistoryRecord(event,
                        hsb.append(event.getApprovalRuleDifference().getInitialDueDateHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat))));
            }
        });
    }


    /**
     * Callback that each handler passes to executeWithinTransaction. It receives the transaction's
     * context and HistoryUtil.DATEFORMAT and returns the record to synchronize and store, or null
     * to skip both. It may throw any exception, and the runner wraps what it throws into
     * WebCenterRemoteException.
     */
    private interface HistoryRecordConstructor {
        public ProjectHistoryWrapper constructHistoryString(final AppContext ctx, final String dateFormat)
                throws SQLException, Exception;
    }
}
