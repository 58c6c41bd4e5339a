/*
 * Turns changes to tasks, projects, approvals, discussions, delegations and user accounts into
 * e-mail notifications. Most entry points first test whether the change really happened. They then
 * read the project's or the document version's notification setting for an event ID and build a
 * RecipientList from the enabled groups: project manager, members and involved people. Next they
 * fill a NotificationProperties object through EventPropertiesMgr and hand both to
 * sendEventNotificationImpl, which sends one message to all simple recipients and one adapted copy
 * to each authenticated user. Event-bus callbacks open their own context in the shared EjbSetup
 * and release it in finally; the direct entry points receive an AppContext from their caller.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.delegation.SavedDelegations;
import com.dorviza.webcenter.dictionarysuggestions.DictionarySuggestions;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionPermissionManager;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadContext;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrBean;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskChecklistChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.eventbus.utils.DownloadedDocumentData;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.exceptions.NotificationDispatchmentException;
import com.dorviza.webcenter.exceptions.UserErrorTags;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.mail.NotificationTypes.EventType;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.mail.mgr.EventPropertiesMgr;
import com.dorviza.webcenter.mail.mgr.EventRecipientMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.UserToDo;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItemDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import static com.dorviza.webcenter.mail.NotificationTypes.EventType.*;

/**
 * Stateless bean with bean-managed transactions. The EJB container gives a pooled instance to only
 * one call at a time, so the per-instance _setupUtil context is not used by two calls at once. By
 * extending the event-bus watcher it also receives the on...Event callbacks further down, which
 * arrive without an AppContext and therefore open their own.
 */
@Stateless(mappedName = "webcenter/ejb/EventHandler")
@LocalBean
@Remote(EventHandler.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class EventHandlerBean extends EventBusWatcherSpecificEvents implements EventHandler
{
    /**
     * Most paths log entry at FINE, "No one to notify" at INFO, a missing mail bean at WARNING,
     * and errors at SEVERE before the event-bus callbacks rethrow them.
     */
    private Logger _logger = Logger.getLogger(EventHandlerBean.class.getName());
    /**
     * Supplies the database context for calls that get no AppContext: setupWebCenterContext must
     * run before getWebCenterContext is read, and releaseConnections must follow in a finally
     * block, also after a failed setup.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Mail bean that queues the messages. doSendEmailMessage, the password reset and the
     * dictionary-word mail all go through it, and several task and project handlers stop with a
     * warning when it was not injected.
     */
    @EJB
    private MailNotificationBean _MailEJB;

    /**
     * Loads task views by login and task ID for the remote helper methods that receive only IDs.
     */
    @EJB
    ProjectWcTaskMgrTMBean _projectWcTaskMgrTMBean = null;

    /**
     * Resolves the document version view of a BOM by project, document and revision in
     * NotifyOnBOMChanged.
     */
    @EJB
    private DocumentMgrTMBean _documentMgrTMBean;

    /**
     * Supplies the project contexts of a discussion thread, which decide per project whether
     * discussion mails go out and to whom.
     */
    @EJB
    private DiscussionThreadMgrBean _discussionTMBean;

    /**
     * A setup failure is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException
    {
        // Prepares the environment once per bean instance, before any business method can run.
        try
        {
            _setupUtil.setupEnvironment();
        }
        catch( Exception ex )
        {
            System.out.println( "While creating Bean " + ex.getMessage() );
            // EJBException is unchecked, so it can leave this method although only CreateException
            // is declared; the setup exception stays attached as its cause.
            throw new EJBException(ex);
        }
    }

    /**
     * Sends a notice only for a move out of one of the two status IDs tested below into a third
     * status. For example, going from the first ID to any other status notifies, while going from
     * the first to the second, or back, does not. Recipients come from the project's setting for
     * this handler's event ID.
     */
    @Override
    public void NotifyOnTaskStarted( AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask )
            throws SQLException, Exception
    {
        // Status IDs are compared case-insensitively, so IDs that differ only in letter case count
        // as the same status.
        if( (originalTask.getStatusID().equalsIgnoreCase( "00001_0000000001" )
                || originalTask.getStatusID().equalsIgnoreCase( "00001_0000000003" )) &&
                !updatedTask.getStatusID().equalsIgnoreCase( "00001_0000000001" ) &&
                !updatedTask.getStatusID().equalsIgnoreCase( "00001_0000000003" ) &&
                !updatedTask.getStatusID().equalsIgnoreCase( originalTask.getStatusID() ) )
        {
            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            String taskId = updatedTask.getObjectID();
            String projectID = updatedTask.getProjectID();

            _logger.log( Level.FINE, "NotifyOnTaskStarted for task with ID " + taskId );

            // getProjectEvent returns -1 when the project has no setting for this event ID; any
            // other value is read by the three isNotify... calls to decide which recipient groups
            // apply.
            int isNotifyAtTaskStarted = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000033" );
            if( isNotifyAtTaskStarted == -1 )
                return;

            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtTaskStarted );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtTaskStarted );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtTaskStarted );

            // A setting with all three groups switched off ends here, before any recipient is
            // looked up.
            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskStarted > No one to notify" );
                return;
            }
            //construct the recipient list
            RecipientList recipientListConatiner = new RecipientList();
            // Members, then the manager, then the task assignee are added into the one shared
            // container, so all enabled groups end up in a single send.
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );

            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );

            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );

            //notify
            EventPropertiesMgr eventPropsMgr = new EventPropertiesMgr( ctx, operator );
            // Built from the updated task, so the mail shows the values as they are after the
            // change.
            TaskNotificationProperties notificationProperties = eventPropsMgr.getTaskNotificationProperties( updatedTask );
            // The boolean result is dropped here; a failed send only shows up in the log written
            // inside sendEventNotificationImpl and doSendEmailMessage.
            sendEventNotificationImpl( eventPropsMgr, recipientListConatiner, notificationProperties, TASK_STARTED );
        }
    }

    /**
     * Notifies only when the updated task enters the status ID tested below and the original was
     * not in it yet; saving a task that stays in that status sends nothing.
     */
    @Override
    public void NotifyOnTaskCompleted( AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask )
            throws SQLException, Exception
    {
        if( !originalTask.getStatusID().equalsIgnoreCase( "00001_0000000003" )
                && updatedTask.getStatusID().equalsIgnoreCase( "00001_0000000003" ) )
        {
            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            String taskId = updatedTask.getObjectID();
            String projectID = updatedTask.getProjectID();

            _logger.log( Level.FINE, "NotifyOnTaskCompleted for task with ID " + taskId );

            // Read under its own event ID, so its recipient setting is independent of the start
            // and status-change notices that may fire for the same update.
            int isNotifyAtTaskCompleted = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000034" );

            if( isNotifyAtTaskCompleted == -1 )
                return;

            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtTaskCompleted );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtTaskCompleted );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtTaskCompleted );

            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskCompleted > No one to notify" );
                return;
            }
            RecipientList recipientListConatiner = new RecipientList();
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );

            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );

            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );

            //notify
            EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );
            // A fresh EventPropertiesMgr per notice carries the acting operator into the mail
            // properties.
            TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( updatedTask );
            sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_COMPLETED );
        }
    }

    /**
     * Unlike the other task handlers this one runs no change test: every call goes straight to the
     * project's setting for its event ID.
     */
    @Override
    public void NotifyOnWFCanceled( AppContext ctx, Operator operator, ProjectWcTask task ) throws SQLException, Exception
    {
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        String taskId = task.getObjectID();
        String projectID = task.getProjectID();

        _logger.log( Level.FINE, "NotifyOnWFCanceled for Workflow with ID " + taskId );

        int isNotifyAtWFStopped = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000037" );

        if( isNotifyAtWFStopped == -1 )
            return;

        boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtWFStopped );
        boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtWFStopped );
        boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtWFStopped );

        if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
        {
            _logger.log( Level.INFO, "NotifyOnWFCanceled > No one to notify" );
            return;
        }

        // The mail bean is checked only after the configuration checks, so its absence is reported
        // just for events that would have produced mail.
        if( _MailEJB == null )
        {
            _logger.log( Level.WARNING, "NotifyOnWFCanceled > MailNotificationBean instance is NULL. Notification message cannot be processed." );
            return;
        }

        // The recipient groups are filled in the same order as in the other task handlers:
        // members, manager, then the assignee of the passed task.
        RecipientList recipientListConatiner = new RecipientList();
        if( doNotifyMembers )
            eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );

        if( doNotifyManager )
            eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );

        if( doNotifyInvolvedPeople )
            eventRecipientMgr.addTaskAssigneeToRecipientList( task, recipientListConatiner );

        //notify
        EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );
        TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( task );
        sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_WF_CANCELED );
    }

    /**
     * Fires on any status difference, compared case-insensitively. It can therefore run for the
     * same update as the start or completion handler, each reading its own event ID.
     */
    @Override
    public void NotifyOnTaskStatusChange( AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask )
            throws SQLException, Exception
    {
        // Example: "ID_A" to "id_a" is not a change and sends nothing, while "ID_A" to "ID_B" goes
        // on to the configuration check.
        if( !originalTask.getStatusID().equalsIgnoreCase( updatedTask.getStatusID() ) )
        {
            //status has changed
            String taskID = updatedTask.getObjectID();
            String projectID = updatedTask.getProjectID();

            _logger.log( Level.FINE, "NotifyOnTaskStatusChange for task with ID " + taskID );

            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            //check if notifications are configured for the event
            int isNotifyAtStatusChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000002" );
            if( isNotifyAtStatusChange == -1 )
            {
                return;
            }
            // The three flags are read from the same setting value, so one stored value configures
            // all recipient groups of this event.
            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtStatusChange );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtStatusChange );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtStatusChange );
            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskStatusChange > No one to notify" );
                return;
            }
            //construct the recipient list
            RecipientList recipientListConatiner = new RecipientList();
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );

            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );

            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );

            //notify
            EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );
            TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( updatedTask );
            sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_STATUS_CHANGED );
        }
    }

    /**
     * Reports a changed name or description. Only the field that changed is passed on; the other
     * one stays null in setTaskGeneralInfoData.
     */
    @Override
    public void NotifyOnTaskInfoChange( AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask ) throws SQLException, Exception
    {
        boolean genInfoChanged = false;
        String currentName = null, currentDescription = null;
        // Names are compared case-insensitively, so renaming "Plan" to "plan" is not a change and
        // sends nothing.
        if( !originalTask.getName().equalsIgnoreCase( updatedTask.getName() ) )
        {
            currentName = updatedTask.getName();
            genInfoChanged = true;
        }
        //only a non-empty new description counts as a change
        if( StringUtils.checkForValue( updatedTask.getDescription() ) )
        {
            // Clearing the description therefore never counts, and a new text counts only if it
            // differs from the old one beyond letter case.
            if( !originalTask.getDescription().equalsIgnoreCase( updatedTask.getDescription() ) )
            {
                currentDescription = updatedTask.getDescription();
                genInfoChanged = true;
            }
        }
        // If neither field qualified, the method ends without reading any notification setting.
        if( genInfoChanged )
        {
            //general info is changed
            String taskID = updatedTask.getObjectID();
            String projectID = updatedTask.getProjectID();

            _logger.log( Level.FINE, "NotifyOnTaskInfoChange for task with ID " + taskID );

            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            //check if notifications are configured for the event
            int isNotifyAtGenInfoChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000032" );
            if( isNotifyAtGenInfoChange == -1 )
            {
                return;
            }
            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtGenInfoChange );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtGenInfoChange );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtGenInfoChange );
            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskInfoChange > No one to notify" );
                return;
            }
            //construct the recipient list
            RecipientList recipientListConatiner = new RecipientList();
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );

            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );

            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );

            //notify
            EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );
            TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( updatedTask );
            // Example: with only the description changed from "Old" to "New", this receives (null,
            // "New"), so the mail can show just the changed field.
            notificationProperties.setTaskGeneralInfoData( currentName, currentDescription );
            sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_GEN_INFO_CHANGED );
        }
    }

    /**
     * Compares the predecessor list captured before the update with the one now stored. The caller
     * must pass the list as it was before saving, because the current list is read from the
     * database here.
     */
    @Override
    public void NotifyOnTaskPredecessorsChange( AppContext ctx, Operator operator, ProjectWcTask updatedTask, Vector<ProjectWcTask> originalPredecessorsList )
            throws SQLException, Exception
    {
        ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
        Vector<ProjectWcTask> currentPredecessorsList = new Vector<>();
        boolean predecessorsChanged = false;

        // If loading the current predecessors fails, predecessorsChanged stays false and nothing
        // is sent.
        if( taskMgrDB.loadTaskPredecessors( ctx, updatedTask.getObjectID(), currentPredecessorsList ) )
        {
            if( ProjectWcTask.areListsDifferent( originalPredecessorsList, currentPredecessorsList ) )
                predecessorsChanged = true;
        }
        // Both lists must differ per ProjectWcTask.areListsDifferent; the same predecessors in the
        // stored list and the passed list end the method here.
        if( predecessorsChanged )
        {
            //predecessor list changed
            String taskID = updatedTask.getObjectID();
            String projectID = updatedTask.getProjectID();

            _logger.log( Level.FINE, "NotifyOnTaskPredecessorsChange for task with ID " + taskID );

            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            //check if notifications are configured for the event
            int isNotifyAtPredecessorChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000015" );
            if( isNotifyAtPredecessorChange == -1 )
            {
                return;
            }
            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtPredecessorChange );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtPredecessorChange );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtPredecessorChange );
            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskPredecessorsChange > No one to notify" );
                return;
            }
            //construct the recipient list
            RecipientList recipientListConatiner = new RecipientList();
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );

            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );

            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );

            //notify
            EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );
            TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( updatedTask );
            // Both lists go into the mail so it can present the old and the new predecessors side
            // by side.
            notificationProperties.setPredecessorsData( originalPredecessorsList, currentPredecessorsList );
            sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_PREDECESSOR_CHANGED );
        }
    }

    /**
     * Receives the changed specification values keyed by attribute ID; a null or empty map ends
     * the method at once.
     */
    @Override
    public void NotifyOnTaskSpecificationChange( AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask,
            Map<String, String> changedTaskSpecsByID ) throws SQLException, Exception
    {
        // The check comes first, so an empty map costs no attribute lookups or database reads.
        if( CollectionUtils.checkForValue( changedTaskSpecsByID ) )
        {
        	Map<String, String> changedTaskSpecs = new HashMap<>();
        	// Attribute IDs are replaced by attribute names for the mail. Two IDs with the same
        	// name collapse into one entry, holding the value of whichever ID comes later in the
        	// key iteration.
        	for( String attributeID : changedTaskSpecsByID.keySet() )
	        		changedTaskSpecs.put( AttributeDB.getAttribute(attributeID).getName(), changedTaskSpecsByID.get( attributeID ) );
        	
            String taskID = updatedTask.getObjectID();
            String projectID = updatedTask.getProjectID();
            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );

            _logger.log( Level.FINE, "NotifyOnTaskSpecificationChange for task with ID " + taskID );

            //check if notifications are configured for the event
            int isNotifyAtTaskSpecChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000031" );
            if( isNotifyAtTaskSpecChange == -1 )
            {
                return;
            }
            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtTaskSpecChange );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtTaskSpecChange );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtTaskSpecChange );
            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskSpecificationChange > No one to notify" );
                return;
            }
            if( _MailEJB == null )
            {
                _logger.log( Level.WARNING,
                        "NotifyOnTaskSpecificationChange > MailNotificationBean instance is NULL. Notification message cannot be processed." );
                return;
            }
            RecipientList recipientListConatiner = new RecipientList();
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );
            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );
            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );

            TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( updatedTask );
            // The name-keyed map, not the ID-keyed input, goes into the mail properties.
            notificationProperties.setSpecificationsData( changedTaskSpecs );
            sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_SPECIFICATION_CHANGED );
        }
    }

    /**
     * Checks the database for the deletion before notifying, so a call for a task that is still
     * present sends nothing.
     */
    @Override
    public void NotifyOnTaskDeleted( AppContext ctx, Operator operator, ProjectWcTask task ) throws SQLException, Exception
    {
        ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
        // The task object is still needed after deletion, because its project ID and assignee
        // drive the recipients and its data fills the mail.
        if( taskDB.isTaskDeleted( ctx, task.getObjectID() ) )
        {
            //notify only if task was deleted
            String taskID = task.getObjectID();
            String projectID = task.getProjectID();
            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );

            _logger.log( Level.FINE, "NotifyOnTaskDeleted for task with ID " + taskID );

            //check if notifications are configured for the event
            int isNotifyAtTaskDeleted = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000014" );
            if( isNotifyAtTaskDeleted == -1 )
            {
                return;
            }
            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtTaskDeleted );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtTaskDeleted );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtTaskDeleted );
            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskDeleted > No one to notify" );
                return;
            }
            if( _MailEJB == null )
            {
                _logger.log( Level.WARNING, "NotifyOnTaskDeleted > MailNotificationBean instance is NULL. Notification message cannot be processed." );
                return;
            }
            RecipientList recipientListConatiner = new RecipientList();
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );

            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );

            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( task, recipientListConatiner );

            //send the notification
            TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( task );
            // The properties are built from the passed task object, so the mail can still name the
            // deleted task.
            sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_DELETED );
        }
    }

    /**
     * Notifies when an owner appears, when the owner ID changes (ignoring case) or when the owner
     * switches between user and group under the same ID, but not for a task the database reports
     * as completed.
     */
    @Override
    public void NotifyOnAssigningTask( AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask ) throws SQLException, Exception
    {
        //check if assignee changed
        String prevTaskOwnerID = originalTask.getOwnerID();
        boolean prevTaskOwnerIsGroup = originalTask.isOwnerGroup();
        String curTaskOwnerID = updatedTask.getOwnerID();
        boolean curTaskOwnerIsGroup = updatedTask.isOwnerGroup();
        
        // The completion check runs before the change test, so it costs a query even when the
        // assignee is unchanged.
        boolean updatedTaskIsCompleted = new ProjectWcTaskMgrDB().isTaskCompleted( ctx, updatedTask );

        // Example: owner "u1" as a user becoming "u1" as a group passes through the last test;
        // "u1" becoming "U1" of the same kind passes none of the three.
        if( (!StringUtils.checkForValue( prevTaskOwnerID ) && StringUtils.checkForValue( curTaskOwnerID ))
                || !prevTaskOwnerID.equalsIgnoreCase( curTaskOwnerID ) || prevTaskOwnerIsGroup != curTaskOwnerIsGroup )
        {
        	//no notification for completed tasks
        	if(!updatedTaskIsCompleted) {
                String taskID = updatedTask.getObjectID();
                String projectID = updatedTask.getProjectID();
                EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
                EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                _logger.log( Level.FINE, "NotifyOnAssigningTask for task with ID " + taskID );
                //check if notifications are configured for the event
                int isNotifyAtStatusChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000003" );
                // Despite the variable name, the value is the project's setting for this handler's
                // assignment event ID, not the status one.
                if( isNotifyAtStatusChange == -1 )
                {
                    return;
                }
                boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtStatusChange );
                boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtStatusChange );
                boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtStatusChange );
                if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
                {
                    _logger.log( Level.INFO, "NotifyOnAssigningTask > No one to notify" );
                    return;
                }
                if( _MailEJB == null )
                {
                    _logger.log( Level.WARNING, "NotifyOnAssigningTask > MailNotificationBean instance is NULL. Notification message cannot be processed." );
                    return;
                }
                RecipientList recipientListConatiner = new RecipientList();
                if( doNotifyMembers )
                    eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );
                if( doNotifyManager )
                    eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );
                if( doNotifyInvolvedPeople )
                    eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );
    
                TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( updatedTask );
                sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_ASSIGNEE_CHANGED );
        	}
        }
    }

    @Override
    public void NotifyOnTaskDateChange( AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask ) throws SQLException, Exception
    {
        //check if some due date changed
        Timestamp prevDueDate = originalTask.getDueDate();
        Timestamp curDueDate = updatedTask.getDueDate();

        // The zero timestamp is treated as "no date" and mapped to null, so a task going from zero
        // time to a real date counts as newly dated.
        prevDueDate = TimestampUtility.compareTo( prevDueDate, BaseAttrValue.zeroTime ) ? null : prevDueDate;
        curDueDate = TimestampUtility.compareTo( curDueDate, BaseAttrValue.zeroTime ) ? null : curDueDate;

        // Cases: none→date notifies; date→other date notifies; date→same date or date→none sends
        // nothing. Timestamp.equals also compares nanoseconds, so dates differing only below the
        // millisecond count as changed.
        if( (prevDueDate == null && curDueDate != null) || (prevDueDate != null && curDueDate != null && !prevDueDate.equals( curDueDate )) )
        {
            String taskID = updatedTask.getObjectID();
            String projectID = updatedTask.getProjectID();
            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
            EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );

            _logger.log( Level.FINE, "NotifyOnTaskDateChange for task with ID " + taskID );

            //check if notifications are configured for the event
            int isNotifyAtStatusChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000004" );
            // Despite its name, the variable holds the setting for the due-date event ID read just
            // above.
            if( isNotifyAtStatusChange == -1 )
            {
                return;
            }
            boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtStatusChange );
            boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtStatusChange );
            boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtStatusChange );
            if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
            {
                _logger.log( Level.INFO, "NotifyOnTaskDateChange > No one to notify" );
                return;
            }
            if( _MailEJB == null )
            {
                _logger.log( Level.WARNING, "NotifyOnTaskDateChange > MailNotificationBean instance is NULL. Notification message cannot be processed." );
                return;
            }
            RecipientList recipientListConatiner = new RecipientList();
            if( doNotifyMembers )
                eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );
            if( doNotifyManager )
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );
            if( doNotifyInvolvedPeople )
                eventRecipientMgr.addTaskAssigneeToRecipientList( updatedTask, recipientListConatiner );

            TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( updatedTask );
            sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_DATES_CHANGED );
        }
    }


    /**
     * Notifies members and the manager of a new task. The involved-people group has nobody to add
     * at creation, so it only produces a FINER log.
     */
    @Override
    public void NotifyOnTaskCreation( AppContext ctx, Operator operator, ProjectWcTask task ) throws SQLException, Exception
    {
        String taskID = task.getObjectID();
        String projectID = task.getProjectID();
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( ctx, operator );

        _logger.log( Level.FINE, "NotifyOnTaskCreation for task with ID " + taskID );

        //check if notifications are configured for the event
        int isNotifyAtTaskCreation = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000012" );
        if( isNotifyAtTaskCreation == -1 )
        {
            return;
        }
        boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtTaskCreation );
        boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtTaskCreation );
        boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtTaskCreation );
        if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
        {
            _logger.log( Level.INFO, "NotifyOnTaskCreation > No one to notify" );
            return;
        }
        if( _MailEJB == null )
        {
            _logger.log( Level.WARNING, "NotifyOnTaskCreation > MailNotificationBean instance is NULL. Notification message cannot be processed." );
            return;
        }
        RecipientList recipientListConatiner = new RecipientList();
        if( doNotifyMembers )
            eventRecipientMgr.addMembersToRecipientList( projectID, recipientListConatiner );
        if( doNotifyManager )
            eventRecipientMgr.addPMToRecipientList( projectID, recipientListConatiner );
        // A setting that enables involved people alone passes the earlier check but leaves the
        // list empty, so no mail goes out.
        if( doNotifyInvolvedPeople )
            _logger.log( Level.FINER, "NotifyOnTaskCreation > "
                    + "Involved people selected for notification, but this doesn't apply to anyone in this case !" );

        // No change test exists here: each call that reaches this point sends the creation notice
        // once.
        TaskNotificationProperties notificationProperties = taskEventPropsMgr.getTaskNotificationProperties( task );
        sendEventNotificationImpl( taskEventPropsMgr, recipientListConatiner, notificationProperties, TASK_CREATED );
    }


    /**
     * Dispatches each approval event type held in the container to notifyOnApprovalEvent, one call
     * per key, with all events of that type handled together so they can be bundled.
     */
    @Override
    public void NotifyOnApprovalEvents( AppContext ctx, Operator operator, ApprovalEventProperties notificationEvents, ApprovalStatus sourceEvent, String hostURL )
            throws SQLException, Exception
    {
        for( Enumeration<String> keys = notificationEvents.keys(); keys.hasMoreElements(); )
        {
            String approvalEventTypeID = keys.nextElement();
            // Values come out untyped and are cast to a Vector of ApprovalEvent; a key without a
            // value is skipped.
            Vector<ApprovalEvent> values = (Vector<ApprovalEvent>)notificationEvents.get( approvalEventTypeID );
            if( values != null )
                notifyOnApprovalEvent( ctx, operator, approvalEventTypeID, values, sourceEvent, hostURL );
        }
    }

    /**
     * Tells users and groups newly assigned to a role about every approval stage now running for
     * that role in the project, leaving out those already reached through another approver's to-do
     * on the same document version.
     */
    @Override
    public void explicitNotifyNewRoleAssigneesOnApprovalStartedForRole( AppContext ctx, Operator operator, String hostURL, Project sourceProject, String roleGroupID,
            Vector<String> invitedUserIDs, Vector<String> invitedGroupExtIDs ) throws SQLException, Exception
    {
        _logger.log( Level.FINE, "ExplicitNotifyNewRoleAssigneesOnApprovalStartedForRole - for Project (" + sourceProject.getObjectID() + ") and Role ("
                + roleGroupID + ")" );

        UserToDoMgrDB userTodoMgrDB = new UserToDoMgrDB();
        ProjectMgrDB projMgrDB = new ProjectMgrDB();

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );

        // Each pair holds a document version ID on the left and its running stage ID on the right;
        // an empty or null result means nothing runs for this role and nothing is sent.
        Vector<Pair<String, String>> ongoingAppCycleDataListForRole = projMgrDB.getOngoingProjectDocApprovalStagesForRole( ctx, sourceProject.getObjectID(),
                roleGroupID );
        if( VectorUtils.isEmptyOrNull( ongoingAppCycleDataListForRole ) )
            return;

        GroupMgrDB grpMgrDB = new GroupMgrDB();

        for( Pair<String, String> curOngoingDocApprovalData : ongoingAppCycleDataListForRole )
        {
            String docVersionID = curOngoingDocApprovalData.getLeft();
            String stageID = curOngoingDocApprovalData.getRight();

            //start from the invited users and groups
            Vector<String> curUserIDsList = invitedUserIDs != null ? new Vector<>( invitedUserIDs ) : new Vector<String>();
            // Both lists are copied afresh for every document version, because the exclusions
            // below differ per version and must not carry over into the next iteration.
            Vector<String> curGroupExtIDsList = invitedGroupExtIDs != null ? new Vector<>( invitedGroupExtIDs ) : new Vector<String>();

            //verify the intended notification for the doc version
            if( !shouldNewRoleAssigneesGetApproverNotificationForDocVersion( ctx, eventRecipientMgr, docVersionID ) )
                continue;

            //Get all users and subgrps that have existing UserTodos for this document version approval stage that belong to something else than the current role
            Vector<UserToDo> nonRoleUTDs = new Vector<>();
            // If this load reports failure, no exclusions are applied and every invited user and
            // group stays a recipient for this version.
            if( userTodoMgrDB.loadToDoByProjectDocVersion( ctx, sourceProject.getObjectID(), docVersionID, roleGroupID, nonRoleUTDs, true ) )
            {
                ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
                ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

                //users that already have their own UTDs are removed from the recipient list
                List<String> otherUTDUserIDs = UserToDo.getUserIDs( nonRoleUTDs );
                // Example: invited users {a, b}, with b already holding a to-do of another
                // approver, leaves {a}.
                curUserIDsList.removeAll( otherUTDUserIDs );

                //Get all GroupIDs (groups and roles) of the other UTDs
                List<String> otherUTDGroupAndRoleIDs = UserToDo.getGroupIDs( nonRoleUTDs );

                Vector<Group> otherApproverGroups = new Vector<>( otherUTDGroupAndRoleIDs.size() );
                // Loads the groups and roles behind those to-dos so the loop can tell roles from
                // plain groups.
                grpMgrDB.loadSpecifiedGroupList( ctx, new Vector<>( otherUTDGroupAndRoleIDs ), otherApproverGroups );

                //exclude the groups themselves, or the user and group assignees of the roles
                for( Group curApproverGroup : otherApproverGroups )
                {
                    // A plain group is removed from the invited group IDs by object ID; a role
                    // instead has its assignees removed below.
                    if( !curApproverGroup.isRole() )
                    {
                        //real group
                        curGroupExtIDsList.remove( curApproverGroup.getObjectID() );
                        continue;
                    }
                    //get role's assignees
                    Vector<String> curRoleUserAssigneeUserIDs = new Vector<>();
                    // The role's user assignees in this project are removed from the invited
                    // users, since that role's to-do already reaches them.
                    projUserMemberMgrDB.getProjectUserIDsAssignedToRole( ctx, sourceProject.getObjectID(), curApproverGroup.getObjectID(),
                            curRoleUserAssigneeUserIDs, true );
                    if( !VectorUtils.isEmptyOrNull( curRoleUserAssigneeUserIDs ) )
                        curUserIDsList.removeAll( curRoleUserAssigneeUserIDs );

                    //get group assignees from the role assigned groups
                    Vector<String> curRoleGroupAssigneeExtGroupIDs = new Vector<>();
                    // The same is done for group assignees of that role, matched against the
                    // invited group IDs.
                    projGroupMemberMgrDB.getProjectGroupIDsAssignedToRole( ctx, sourceProject.getObjectID(), curApproverGroup.getObjectID(),
                            curRoleGroupAssigneeExtGroupIDs );
                    if( !VectorUtils.isEmptyOrNull( curRoleGroupAssigneeExtGroupIDs ) )
                        curGroupExtIDsList.removeAll( curRoleGroupAssigneeExtGroupIDs );
                }
            }

            // When every invited user and group is already covered, this document version gets no
            // mail and the loop moves on.
            if( VectorUtils.isEmptyOrNull( curGroupExtIDsList ) && VectorUtils.isEmptyOrNull( curUserIDsList ) )
                continue;
            
            // Get the project members only.
            RecipientList recipientList = new RecipientList();
            eventRecipientMgr.addSpecificProjectMembersToRecipientList( curUserIDsList, curGroupExtIDsList, recipientList );

            // This manager is built with hostURL, which the task handlers never pass.
            EventPropertiesMgr approvalEventPropsMgr = new EventPropertiesMgr( ctx, operator, hostURL );

            //get the notif. props for the approved doc version
            ApprovalNotificationProperties properties = approvalEventPropsMgr.getDocVersionNotificationProperties( ctx, operator, docVersionID, stageID,
                    sourceProject, null, null, true, false );

            // A null properties object skips only this document version; the loop continues with
            // the next one.
            if( properties != null )
                sendEventNotificationImpl( approvalEventPropsMgr, recipientList, properties, APPROVAL_CYCLE_STARTED );
        }
    }

    /**
     * Sends the cycle-started notice for the running stage of one document version to replacement
     * approvers, addressed by user ID only.
     */
    @Override
    public void explicitNotifyNewReplacementApproverOfOngoingCycle( AppContext ctx, String userIdentity, Operator operator, Project sourceProject,
            String targetDocumentVersionID, Vector<String> invitedUserIDs ) throws SQLException, Exception
    {
        DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
        // The host URL is looked up for the acting user instead of being passed in.
        String hostURL = AccessControlMgr.getInstance().getUserHostURL( operator.getUserID() );
        EventRecipientMgr approvalEventHandlerMgr = new EventRecipientMgr( ctx );

        boolean involvedPeopleShouldGetNotified = shouldNewRoleAssigneesGetApproverNotificationForDocVersion( ctx, approvalEventHandlerMgr,
                targetDocumentVersionID );

        // Nothing is sent unless the version's setting enables involved people and at least one
        // user is invited.
        if( involvedPeopleShouldGetNotified == false || VectorUtils.isEmptyOrNull( invitedUserIDs ) )
            return;

        // With no loaded record of a running stage, the method ends without mail.
        DocVersionApprovalInfo targetDVAI = dvaiDB.loadByDocVersionOngoingStage( ctx, targetDocumentVersionID );

        if( targetDVAI == null || targetDVAI.isLoaded() == false )
            return;

        EventPropertiesMgr approvalEventPropsMgr = new EventPropertiesMgr( ctx, operator, hostURL );

        String stageID = targetDVAI.getStageID();

        ApprovalNotificationProperties properties = approvalEventPropsMgr.getDocVersionNotificationProperties( ctx, operator, targetDocumentVersionID,
                stageID, sourceProject, null, null, true, false );

        RecipientList recipientsList = new RecipientList();
        // The IDs pass through a HashSet first, so a user ID listed twice is handed on once.
        approvalEventHandlerMgr.addUsersByIDsToRecipientList( new HashSet<>( invitedUserIDs ), recipientsList );

        // Sends only when properties exist and at least one invited ID produced a recipient.
        if( properties != null && !recipientsList.isEmpty() )
            sendEventNotificationImpl( approvalEventPropsMgr, recipientsList, properties, APPROVAL_CYCLE_STARTED );
    }

    /**
     * Sends all events of one approval type with as few mails as possible. Each distinct
     * document-version/stage key is resolved once; every recipient collects the set of keys that
     * concern them; simple recipients with identical key sets share one mail; each authenticated
     * user gets one personal mail covering all of their keys.
     */
    private void notifyOnApprovalEvent( AppContext ctx, Operator operator, String eventID, Vector<ApprovalEvent> values,
            ApprovalStatus sourceEventAppStatus, String hostURL ) throws SQLException, Exception
    {
        // eventID both selects the mail type and is passed to the recipient lookups, so every mail
        // of this call shares one type.
        _logger.log( Level.FINE, "NotifyOnApprovalEvent - events of type " + eventID );

        EventPropertiesMgr eventPropertiesMgr = new EventPropertiesMgr( ctx, operator, hostURL );
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx, operator );
        //get approval event type
        EventType curApprovalEventType = EventType.findByEventID( eventID );

        // Keyed by approvalEvent.toString(), the version/stage key; sized by the event count, the
        // upper bound of distinct keys.
        Hashtable<String, ApprovalNotificationProperties> docVerAndStageToApprovalNotificationPropsMap = new Hashtable<>( values.size() );
        // Maps each recipient ID to the keys of the events that recipient should hear about.
        Hashtable<String, Set<String>> unsortedRecipientUserIDToDocVerAndStageMap = new Hashtable<>( values.size() );

        /* For each event, collect its recipients and bundle the events by recipient user ID.
         * The recipients are then split into simple users, who are bundled by identical event sets,
         * and authenticated users, who get an individual e-mail each.
         */

        //process all events for their recipient list and prepare ApprovalNotificationProperties instances & bundle the approval events by recipient users
        for( ApprovalEvent approvalEvent : values )
        {
            // Two events with equal string forms count as the same version and stage, so the
            // second adds nothing to any mail.
            String docVersion_stageID = approvalEvent.toString();

            // Only the first event with a key builds properties and recipients; later events with
            // the same key are skipped, including their approvers.
            if( docVerAndStageToApprovalNotificationPropsMap.get( docVersion_stageID ) == null )
            {
                String docVersionID = approvalEvent.getDocVersionID();
                String stageID = approvalEvent.getStageID();
                String pageRange = approvalEvent.getpageRange();

                // Only the document version is given, so the project is derived from it; the
                // events of one call may therefore belong to different projects.
                Properties props = ApprovalUtility.resolveProjectFolderDocument( ctx, null, null, null,
                        docVersionID );
                String projectID = (String)props.get( "projectID" );

                boolean loadApprovalDetails = false;
                //approval details are only needed for these event types
                if( eventID.equalsIgnoreCase( "00001_0000000009" )
                        || eventID.equalsIgnoreCase( "00001_0000000035" ) )
                    loadApprovalDetails = true;

                // Built once per key and shared by every recipient of that key, whether simple or
                // authenticated.
                ApprovalNotificationProperties curApprovalProps = eventPropertiesMgr.getDocVersionNotificationProperties( operator, docVersionID,
                        stageID, projectID, sourceEventAppStatus, pageRange, false, loadApprovalDetails );

                // When no properties can be built for a key, it gets no recipients either, so that
                // event drops out of every mail.
                if( curApprovalProps != null )
                {
                    //set the approvers for the approved stage
                    curApprovalProps.setApprovers( approvalEvent.getApprovers() );

                    //keep the notification properties per <document version, stage> pair
                    docVerAndStageToApprovalNotificationPropsMap.put( docVersion_stageID, curApprovalProps );

                    //the callbacks use the current document version, stage and project
                    RecipientList recipientListContainer = constructApprovalRecipientList( ctx, operator, docVersionID, eventID, stageID,
                            new InvolvedPeopleCallBack()
                            {
                                @Override
                                public void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                                {
                                    // Involved people here are the approval masters of the
                                    // version, its uploaders and the approvers of this stage, the
                                    // last two filtered by the event ID.
                                    eventRecipientMgr.addApprovalMasterUsersToRecipientList( docVersionID, projectID, recipientList );
                                    eventRecipientMgr.addDocumentUploaderUsersToRecipientList( docVersionID, recipientList, eventID );
                                    eventRecipientMgr.addApprovalUsersToRecipientList( docVersionID, stageID, projectID, recipientList, eventID );
                                }
                            },
                            new MembersCallBack()
                            {
                                @Override
                                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                                {
                                    // Members are limited to those permitted on this document
                                    // version, not all project members.
                                    eventRecipientMgr.addPermittedMembersToRecipientList( projectID, docVersionID, recipientList );
                                }
                            } );

                    // register this event for each of its recipients
                    Set<String> recipientUserIDs = recipientListContainer.getRecipientUserIDs();
                    // Example: keys A and B both reach user u1 and only A reaches u2, giving
                    // u1→{A, B} and u2→{A}.
                    for( String curRecipientUserID : recipientUserIDs )
                    {
                        Set<String> curRecUserApprovalEventIDSet = unsortedRecipientUserIDToDocVerAndStageMap.get( curRecipientUserID );
                        if( curRecUserApprovalEventIDSet == null )
                        {
                            curRecUserApprovalEventIDSet = new HashSet<>();
                            unsortedRecipientUserIDToDocVerAndStageMap.put( curRecipientUserID, curRecUserApprovalEventIDSet );
                        }
                        curRecUserApprovalEventIDSet.add( docVersion_stageID );
                    }
                }
            }
        }

        //split the recipients into simple users and authorized users - authorized users must receive separate e-mails with their own shortcuts
        Hashtable<String, Set<String>> simpleRecipientUserToDocVerAndStageMap = new Hashtable<>( values.size() );
        Hashtable<User, Set<String>> authorizedRecipientUserToDocVerAndStageMap = new Hashtable<>( values.size() );
        Set<String> allRecUserIDs = unsortedRecipientUserIDToDocVerAndStageMap.keySet();
        for( String curRecUserID : allRecUserIDs )
        {
            User authorizedUser = null;
            // IDs with this prefix are taken as plain addresses without an account and skip the
            // user lookup.
            boolean isSimpleUserIDRef = curRecUserID.startsWith( "EMAIL_GROUP_ID_" );

            //any other ID refers to a user account
            if( !isSimpleUserIDRef )
            {
                authorizedUser = new User();
                // Three outcomes: an authorized user gets a personal mail; a loaded user who is
                // not authorized becomes a simple recipient under the same ID; a user that cannot
                // be loaded is dropped and gets no mail.
                if( getAuthorizedUser( ctx, operator, curRecUserID, authorizedUser ) )
                    authorizedRecipientUserToDocVerAndStageMap.put( authorizedUser, unsortedRecipientUserIDToDocVerAndStageMap.get( curRecUserID ) );
                else if( authorizedUser.isLoaded() )
                {
                    isSimpleUserIDRef = true;
                }
            }

            // Simple recipients keep their key sets unchanged; only the map they sit in differs
            // from authenticated users.
            if( isSimpleUserIDRef )
                simpleRecipientUserToDocVerAndStageMap.put( curRecUserID, unsortedRecipientUserIDToDocVerAndStageMap.get( curRecUserID ) );
        }

        //simple users with the same set of events share one e-mail
        if( simpleRecipientUserToDocVerAndStageMap.size() > 0 )
        {
            // Tracks who already belongs to a bundle, so no simple recipient appears in two mails.
            Set<String> processedSimpleUserIDs = new HashSet<>( simpleRecipientUserToDocVerAndStageMap.size() );
            Set<String> allSimpleRecUserIDs = simpleRecipientUserToDocVerAndStageMap.keySet();
            for( String curSimpleRecUserID : allSimpleRecUserIDs )
            {
                // A recipient already added to an earlier bundle is not used to start a new one.
                if( processedSimpleUserIDs.contains( curSimpleRecUserID ) )
                    continue;
                //curRecUsersBundleList = list (bundle) of simple users that share the same docVersion/stageID events
                Set<String> curRecUsersBundleList = new HashSet<>( allSimpleRecUserIDs.size() );
                curRecUsersBundleList.add( curSimpleRecUserID );

                Set<String> curUserApprovalEventIDs = simpleRecipientUserToDocVerAndStageMap.get( curSimpleRecUserID );
                processedSimpleUserIDs.add( curSimpleRecUserID );

                // Every remaining recipient is compared with the current one, so bundling takes
                // quadratic time in the number of simple recipients.
                for( String otherSimpleRecUserID : allSimpleRecUserIDs )
                {
                    if( processedSimpleUserIDs.contains( otherSimpleRecUserID ) )
                        continue;

                    // Equal sizes plus containsAll mean the key sets are identical: u2→{A} and
                    // u3→{A} share one bundle, while u1→{A, B} gets a bundle of its own.
                    Set<String> otherUserApprovalEventIDs = simpleRecipientUserToDocVerAndStageMap.get( otherSimpleRecUserID );
                    //2 simple users get processed in the same bundle if they have the same number of approval events (i.e. docversion and stage IDs) and each of their approval events can be found in the approval events of the active user
                    //the exact unique event equals in the list is the <docVersionID, stageID> as string
                    if( curUserApprovalEventIDs.size() == otherUserApprovalEventIDs.size()
                            && curUserApprovalEventIDs.containsAll( otherUserApprovalEventIDs ) )
                    {
                        //simple user is part of the current notification bundle
                        curRecUsersBundleList.add( otherSimpleRecUserID );
                        processedSimpleUserIDs.add( otherSimpleRecUserID );
                    }
                }

                //all events of the bundle are grouped into a single BundledApprovalNotificationProperties instance
                BundledApprovalNotificationProperties bundledApprovalNotificationProps = initializeBundledApprovalNotificationPropertiesForApprovalEventIDs( curUserApprovalEventIDs, docVerAndStageToApprovalNotificationPropsMap, hostURL );

                //prepare a simple recipients list, with the e-mail addresses grouped by preferred language
                RecipientList curSimpleUsersRecipientList = new RecipientList();
                // The bundle's IDs are resolved to addresses grouped by preferred language, so one
                // send can cover several languages.
                curSimpleUsersRecipientList.addSimpleRecipients( eventRecipientMgr.getUsersEmailsByLanguage( curRecUsersBundleList ) );

                // Each bundle is a separate send; a failure in one does not stop the next.
                sendEventNotificationImpl( eventPropertiesMgr, curSimpleUsersRecipientList, bundledApprovalNotificationProps, curApprovalEventType );
            }
        }

        //each authorized user gets an individual e-mail with all of his events combined in a BundledApprovalNotificationProperties instance
        if( authorizedRecipientUserToDocVerAndStageMap.size() > 0 )
        {
            // Keyed by the loaded User object, so each authorized user entry leads to exactly one
            // send with all of their keys.
            Set<User> authorizedUsers = authorizedRecipientUserToDocVerAndStageMap.keySet();
            for( User curAuthorizedUserRecipient : authorizedUsers )
            {
                Set<String> curUserApprovalEventIDs = authorizedRecipientUserToDocVerAndStageMap.get( curAuthorizedUserRecipient );
                BundledApprovalNotificationProperties bundledApprovalNotificationProps = initializeBundledApprovalNotificationPropertiesForApprovalEventIDs( curUserApprovalEventIDs, docVerAndStageToApprovalNotificationPropsMap, hostURL );

                RecipientList singleAuthorizedUserRecipientList = new RecipientList();
                // Adding the user as authenticated makes sendEventNotificationImpl adapt the URLs
                // to this user before sending.
                singleAuthorizedUserRecipientList.addAuthenticatedRecipientUser( curAuthorizedUserRecipient );

                sendEventNotificationImpl( eventPropertiesMgr, singleAuthorizedUserRecipientList, bundledApprovalNotificationProps, curApprovalEventType );
            }
        }
    }

    /**
     * Wraps the properties of the given keys into one bundled object that carries the host URL;
     * keys without properties are left out.
     */
    private BundledApprovalNotificationProperties initializeBundledApprovalNotificationPropertiesForApprovalEventIDs(
            Set<String> docVersionStageIDSet, Hashtable<String, ApprovalNotificationProperties> docVerAndStageToApprovalNotificationPropsMap, String hostURL )
    {

        BundledApprovalNotificationProperties bundledProps = new BundledApprovalNotificationProperties( hostURL );

        Set<ApprovalNotificationProperties> curBundleApprovalNotificationProps =
                lookupApprovalNotificationProps( docVersionStageIDSet, docVerAndStageToApprovalNotificationPropsMap );

        bundledProps.setApprovalPropsSet( curBundleApprovalNotificationProps );

        return bundledProps;
    }

    /**
     * Resolves keys to their properties; a key missing from the map is skipped, so the result can
     * be smaller than the input, down to empty.
     */
    private Set<ApprovalNotificationProperties> lookupApprovalNotificationProps( Set<String> docVersionStageIDSet,
            Hashtable<String, ApprovalNotificationProperties> docVerAndStageToApprovalNotificationPropsMap )
    {
        Set<ApprovalNotificationProperties> targetApprovalNotificationPropsSet = new HashSet<>( docVersionStageIDSet.size() );

        for( String curBundleEventID : docVersionStageIDSet )
        {
            ApprovalNotificationProperties curBundleApprovalNotProps = docVerAndStageToApprovalNotificationPropsMap.get( curBundleEventID );
            // Because the result is a set, two keys mapped to the same properties object
            // contribute it once.
            if( curBundleApprovalNotProps != null )
                targetApprovalNotificationPropsSet.add( curBundleApprovalNotProps );
        }
        return targetApprovalNotificationPropsSet;
    }

    /**
     * Reads the document version's effective notification setting for one fixed event ID; no
     * setting or -1 gives false, otherwise the involved-people flag decides.
     */
    private boolean shouldNewRoleAssigneesGetApproverNotificationForDocVersion( AppContext ctx, EventRecipientMgr approvalEventHandlerMgr, String docVersionID )
            throws SQLException, Exception
    {
        ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();

        // The three null arguments leave the lookup to resolve everything from the document
        // version ID alone.
        Properties props = complexApprovalRuleDB.getEffectiveNotifications( ctx, null, null, null, docVersionID );
        int isNotify = -1;

        // The stored value is cast to Integer, so the properties must hold an Integer under this
        // key.
        if( props != null && props.containsKey( "00001_0000000010" ) )
            isNotify = (Integer)props.get( "00001_0000000010" );

        if( isNotify == -1 )
            return false;

        return approvalEventHandlerMgr.isNotifyInvolvedPeople( isNotify );
    }

    /**
     * Loads userID into targetUser and reports whether that user should get URL-authenticated
     * mail; the caller reads targetUser.isLoaded() afterwards to tell a missing user from an
     * unauthorized one.
     */
    private boolean getAuthorizedUser( AppContext ctx, Operator operator, String userID, User targetUser ) throws SQLException
    {
        //load the recipient's user account
        new UserDB().load( ctx, userID, targetUser );

        // A failed load returns false before any authorization check, and the SEVERE log names the
        // ID.
        if( !targetUser.isLoaded() )
        {
            _logger.log( Level.SEVERE, "Could not load User (ID: " + userID + ")."
                    + " Cannot check whether he uses 'Authenticated URL' feature for handling an Approval event." );
            return false;
        }
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx, operator );
        return eventRecipientMgr.isAuthorizedUserRecipient( targetUser );
    }

    /**
     * Notifies about newly invited users and groups. The invited people get the personal variant;
     * the other recipients chosen by the project's setting get the general one.
     */
    @Override
    public void NotifyOnProjectMembersInvited( AppContext ctx, Operator operator, String projectID, Vector<String> userIDs, Vector<String> groupIDs )
            throws SQLException, Exception
    {
        _logger.log( Level.FINE, "EventHandlerBean::NotifyOnProjectMembersInvited for project with ID " + projectID );

        ProjectDB projDB = new ProjectDB();
        Project project = new Project();
        projDB.load( ctx, projectID, project );
        // Template projects end here, and below so do projects whose status is inactive per the
        // custom status table; a project that did not load passes both checks.
        if( project != null && project.isLoaded() && project.isTemplate() )
        {
            _logger.log( Level.FINE, "EventHandlerBean::NotifyOnProjectMembersInvited for project with ID " + projectID + ". "
                    + "Project is a template project, no notifications will be send." );
            return;
        }

        Map<String, CustomProjectStatus> projectStatusMap = new ProjectStatusesDB().getCustomProjectStatuses( ctx );
        // The custom statuses are read from the database on each call, so a status change takes
        // effect for the next invitation.
        if( project != null && project.isLoaded() && !project.isProjectStatusActive( projectStatusMap ) )
        {
            _logger.log( Level.FINE, "EventHandlerBean::NotifyOnProjectMembersInvited for project with ID " + projectID + ". "
                    + "Project is currently inactive - won't send Member Invited notifications for this Project." );
            return;
        }

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        //check if notifications are configured for the event
        int isNotifyAtMemberInvite = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000011" );
        if( isNotifyAtMemberInvite == -1 )
            return;

        boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtMemberInvite );
        boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtMemberInvite );
        boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotifyAtMemberInvite );

        if( !doNotifyManager && !doNotifyMembers && !doNotifyInvolvedPeople )
        {
            _logger.log( Level.INFO, "EventHandlerBean::NotifyOnProjectMembersInvited > No one to notify" );
            return;
        }
        // Checked after the setting, so a missing mail bean is only reported when someone would
        // have been notified.
        if( _MailEJB == null )
        {
            _logger.log( Level.WARNING, "EventHandlerBean::NotifyOnProjectMembersInvited > MailNotificationBean instance is NULL. "
                    + "Notification message cannot be processed." );
            return;
        }

        //build recipient lists:
        //"Other" (simple) recipients list
        RecipientList recipientListContainer = new RecipientList();
        //the invited people get the personal notification
        RecipientList recipientPersonalListContainer = new RecipientList();
        if( doNotifyMembers )
            eventRecipientMgr.addMembersToRecipientList( projectID, recipientListContainer );
        if( doNotifyManager )
            eventRecipientMgr.addPMToRecipientList( projectID, recipientListContainer );
        // The invited people are only reached with the involved-people flag set; otherwise the
        // personal list stays empty and its send does nothing.
        if( doNotifyInvolvedPeople )
            eventRecipientMgr.addSpecificProjectMembersToRecipientList( userIDs, groupIDs, recipientPersonalListContainer );

        //prepare the notification props
        EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
        // The same properties, naming the invited users and groups, feed both mails.
        ProjectNotificationProperties notificationProperties = projectEventPropsMgr
                .getProjectNotificationProperties( projectID, userIDs, groupIDs, null, null );

        //send the notification
        recipientListContainer.removeRecipients( recipientPersonalListContainer );
        // Invited people were removed from the general list just above, so someone who is both a
        // member and invited receives only the personal mail.
        sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, PROJECT_MEMBER_INVITED );
        sendEventNotificationImpl( projectEventPropsMgr, recipientPersonalListContainer, notificationProperties, PROJECT_MEMBER_INVITED_PERSONAL );
    }

    /**
     * Notifies members and the manager of a project whose due date changed. Involved people are no
     * recipient group here, and the method compares no dates itself, so each call can send.
     */
    @Override
    public void NotifyOnProjectDueDateChange( AppContext ctx, Operator operator, String projectID ) throws Exception
    {
        _logger.log( Level.FINE, "NotifyOnProjectDueDateChange for project with ID " + projectID );

        ProjectDB projDB = new ProjectDB();
        Project project = new Project();
        projDB.load( ctx, projectID, project );
        // Unlike the invitation handler, this test does not require isLoaded, and there is no
        // inactive-status check.
        if( project != null && project.isTemplate() )
        {
            _logger.log( Level.FINE, "NotifyOnProjectDueDateChange for project with ID " + projectID + ". "
                    + "Project is a template project, no notifications will be send." );
            return;
        }

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        //check if notifications are configured for the event
        int isNotifyAtProjDueDateChange = eventRecipientMgr
                .getProjectEvent( projectID, "00001_0000000026" );
        if( isNotifyAtProjDueDateChange == -1 )
        {
            return;
        }
        boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtProjDueDateChange );
        boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtProjDueDateChange );
        // With neither group enabled, the event's setting exists but names nobody, so the method
        // ends.
        if( !doNotifyManager && !doNotifyMembers )
        {
            _logger.log( Level.INFO, "ProjectNotificationMgr:NotifyOnProjectDueDateChange > No one to notify" );
            return;
        }
        //construct the recipient list
        RecipientList recipientList = new RecipientList();
        if( doNotifyMembers )
            eventRecipientMgr.addMembersToRecipientList( projectID, recipientList );
        if( doNotifyManager )
            eventRecipientMgr.addPMToRecipientList( projectID, recipientList );
        //send the notification
        EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
        ProjectNotificationProperties notificationProperties = projectEventPropsMgr
                .getProjectNotificationProperties( projectID, null, null, null, null );
        sendEventNotificationImpl( projectEventPropsMgr, recipientList, notificationProperties, PROJECT_DUEDATE_CHANGED );
    }

    /**
     * Same flow as the due-date handler under its own event ID; it runs no change test of its own
     * either.
     */
    @Override
    public void NotifyOnProjectStatusChange( AppContext ctx, Operator operator, String projectID ) throws Exception
    {
        ProjectDB projDB = new ProjectDB();
        Project project = new Project();
        // The project is loaded only for the template test; the recipients and properties are
        // later resolved again from projectID.
        projDB.load( ctx, projectID, project );

        if( project != null && project.isTemplate() )
        {
            _logger.log( Level.FINE, "NotifyOnProjectStatusChange for project with ID " + projectID + ". "
                    + "Project is a template project, no notifications will be send." );
            return;
        }

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        //check if notifications are configured for the event
        int isNotifyAtProjStatusChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000001" );
        if( isNotifyAtProjStatusChange == -1 )
        {
            return;
        }
        boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtProjStatusChange );
        boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtProjStatusChange );
        if( !doNotifyManager && !doNotifyMembers )
        {
            _logger.log( Level.INFO, "NotifyOnProjectStatusChange > No one to notify" );
            return;
        }
        //construct the recipient list
        RecipientList recipientList = new RecipientList();
        if( doNotifyMembers )
            eventRecipientMgr.addMembersToRecipientList( projectID, recipientList );
        if( doNotifyManager )
            eventRecipientMgr.addPMToRecipientList( projectID, recipientList );
        //send the notification
        EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
        ProjectNotificationProperties notificationProperties = projectEventPropsMgr
                .getProjectNotificationProperties( projectID, null, null, null, null );
        sendEventNotificationImpl( projectEventPropsMgr, recipientList, notificationProperties, PROJECT_STATUS_CHANGED );
    }

    /**
     * Notifies about a BOM change of a document in an active, non-template project; bomEventType
     * is stored as a subtype, so one mail type covers the different kinds of BOM change.
     */
    @Override
    public void NotifyOnBOMChanged( AppContext ctx, Operator operator, ProjectDocBOM projectDocBOM, NotificationTypes.BOMEventType bomEventType ) throws SQLException, Exception
    {
        String projectID = projectDocBOM.getProjectID();
        String documentID = projectDocBOM.getDocumentID();

        _logger.log( Level.FINE, "EventHandlerBean:NotifyOnBOMChanged for project (ID " + projectID + ") and document (ID " + documentID + ")" );
        ProjectDB projDB = new ProjectDB();
        Project project = new Project();
        projDB.load( ctx, projectID, project );
        // Template and inactive projects are both filtered, but only when the project loaded.
        if( project != null && project.isLoaded() && project.isTemplate() )
        {
            _logger.log( Level.FINE, "EventHandlerBean:NotifyOnBOMChanged for project with ID " + projectID + ". "
                    + "Project is a template project, no notifications will be send." );
            return;
        }

        Map<String, CustomProjectStatus> projectStatusMap = new ProjectStatusesDB().getCustomProjectStatuses( ctx );
        if( project != null && project.isLoaded() && !project.isProjectStatusActive( projectStatusMap ) )
        {
            _logger.log( Level.FINE, "EventHandlerBean::NotifyOnBOMChanged for project with ID " + projectID + ". "
                    + "Project is currently inactive - won't send Member Invited notifications for this Project." );
            return;
        }

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        //check if notifications are configured for the event
        int isNotifyAtBOMChange = eventRecipientMgr.getProjectEvent( projectID, "00001_0000000036" );
        if( isNotifyAtBOMChange == -1 )
        {
            return;
        }
        boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotifyAtBOMChange );
        boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotifyAtBOMChange );
        if( !doNotifyManager && !doNotifyMembers )
        {
            _logger.log( Level.INFO, "EventHandlerBean:NotifyOnBOMChanged > No one to notify" );
            return;
        }
        EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
        // The document version is found by the BOM's revision; its object ID later limits members
        // to those permitted on it.
        DocVersionView docVersionView = _documentMgrTMBean.loadDocVersionViewByRevisionLocal( projectID, documentID, projectDocBOM.getRevision() );
        ProjectNotificationProperties notificationProperties = projectEventPropsMgr
                .getProjectNotificationProperties( projectID, null, null, docVersionView, projectDocBOM );
        notificationProperties.setBOMSubType( bomEventType );

        RecipientList recipientListContainer = new RecipientList();
        if( doNotifyMembers )
        {
            // Members are filtered by permission on this version, unlike the task handlers, which
            // add all project members.
            eventRecipientMgr.addPermittedMembersToRecipientList( projectID, docVersionView.getDocVersion().getObjectID(), recipientListContainer );
        }
        if( doNotifyManager )
            eventRecipientMgr.addPMToRecipientList( projectID, recipientListContainer );
        //send the notification
        sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, PROJECT_BOM_CHANGED );
    }

    /**
     * Reports a rule run. An empty error list counts as success, and success and failure are read
     * under two separate event IDs, so a project can be set up to hear about only one of them.
     */
    @Override
    public void notifyOnRuleExecuted( AppContext ctx, String projectId, Rule rule, List<IActionError> errors ) throws Exception
    {
        _logger.log( Level.FINE, new StringBuilder().append( "EventHandlerBean:notifyOnRuleExecuted for project " ).append( projectId ).append(
                " and message " ).append( "rule: " ).append( rule.getName() ).append( " was evaluated" ).toString() );

        Project project = new Project();
        ProjectDB projectDB = new ProjectDB();
        projectDB.load( ctx, projectId, project );

        // errors must not be null; an empty list is the success case.
        boolean successful = errors.isEmpty();

        if( project != null && project.isLoaded() && project.isTemplate() )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted project " + project.getName() + " is a template, no notification will be send" );
            return;
        }
        Map<String, CustomProjectStatus> projectStatusMap = new ProjectStatusesDB().getCustomProjectStatuses( ctx );
        if( project != null && project.isLoaded() && !project.isProjectStatusActive( projectStatusMap ) )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted project " + project.getName() + " is inactive, no notification will be send" );
            return;
        }

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );

        //check if notifications are configured for the event
        int notifyOnRuleExecuted;

        // The success flag picks the event ID here and the mail type below, so the two always
        // agree.
        if( successful )
        {
            notifyOnRuleExecuted = eventRecipientMgr.getProjectEvent( projectId, "00001_0000000049" );
        }
        else
        {
            notifyOnRuleExecuted = eventRecipientMgr.getProjectEvent( projectId, "00001_0000000050" );
        }

        if( notifyOnRuleExecuted == -1 )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted no one should be notified" );
            return;
        }
        boolean managerNotification = eventRecipientMgr.isNotifyProjectManager( notifyOnRuleExecuted );
        boolean membersNotification = eventRecipientMgr.isNotifyMembers( notifyOnRuleExecuted );

        if( !managerNotification && !membersNotification )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted neither managers nor members should receive a notification" );
            return;
        }

        RecipientList recipientListContainer = new RecipientList();
        if( membersNotification )
        {
            eventRecipientMgr.addMembersToRecipientList( projectId, recipientListContainer );
        }
        if( managerNotification )
        {
            eventRecipientMgr.addPMToRecipientList( projectId, recipientListContainer );
        }

        //send the notification
        EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, new Operator( "00001_0000000004" ) );
        // The manager above was created with a fixed operator ID, since this method receives no
        // operator.
        ProjectNotificationProperties notificationProperties = projectEventPropsMgr.getProjectNotificationProperties( projectId, null, null, null, null );
        // The outcome, the error list and the rule name go into the mail properties.
        notificationProperties.setRuleEvaluatedInformation( successful, errors, rule.getName() );
        // Chosen by the same success test as the event ID, so a failed run is never mailed as a
        // success.
        NotificationTypes.EventType eventType = successful ? PROJECT_RULEENGINE_RULE_EVALUATED_SUCCESS : PROJECT_RULEENGINE_RULE_EVALUATED_FAIL;
        sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, eventType );
    }

    /**
     * Reports a script run under one event ID, with the same template, inactive and recipient
     * checks as the rule handler but no success or failure split.
     */
    @Override
    public void notifyOnJavaScriptExecuted( AppContext ctx, String projectId, JavaScriptScript script ) throws Exception
    {
        _logger.log( Level.FINE, new StringBuilder().append( "EventHandlerBean:notifyOnJavaScriptExecuted for project " ).append( projectId ).append(
                " and message " ).append( "JavaScript: " ).append( script.getName() ).append( " was evaluated" ).toString() );

        Project project = new Project();
        ProjectDB projectDB = new ProjectDB();
        projectDB.load( ctx, projectId, project );

        if( project != null && project.isLoaded() && project.isTemplate() )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted project " + project.getName() + " is a template, no notification will be send" );
            return;
        }
        Map<String, CustomProjectStatus> projectStatusMap = new ProjectStatusesDB().getCustomProjectStatuses( ctx );
        if( project != null && project.isLoaded() && !project.isProjectStatusActive( projectStatusMap ) )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted project " + project.getName() + " is inactive, no notification will be send" );
            return;
        }

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        //check if notifications are configured for the event
        int notifyOnRuleExecuted = eventRecipientMgr.getProjectEvent( projectId, "00001_0000000051" );
        // A project without a setting for this event ends here; involved people are not a
        // recipient group for script runs.
        if( notifyOnRuleExecuted == -1 )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted no one should be notified" );
            return;
        }
        boolean managerNotification = eventRecipientMgr.isNotifyProjectManager( notifyOnRuleExecuted );
        boolean membersNotification = eventRecipientMgr.isNotifyMembers( notifyOnRuleExecuted );

        if( !managerNotification && !membersNotification )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnRuleExecuted neither managers nor members should receive a notification" );
            return;
        }

        RecipientList recipientListContainer = new RecipientList();
        if( membersNotification )
        {
            eventRecipientMgr.addMembersToRecipientList( projectId, recipientListContainer );
        }
        if( managerNotification )
        {
            eventRecipientMgr.addPMToRecipientList( projectId, recipientListContainer );
        }

        //send the notification
        EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, new Operator( "00001_0000000004" ) );
        ProjectNotificationProperties notificationProperties = projectEventPropsMgr.getProjectNotificationProperties( projectId, null, null, null, null );
        // The script's ID, name and description are copied into the mail.
        notificationProperties.setJavaScriptEvaluatedInformation( script.getObjectID(), script.getName(), script.getDescription() );
        sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, PROJECT_JAVASCRIPT_EVALUATED );
    }

    /**
     * Tells the user who asked for a dictionary word that the request was approved or rejected,
     * by a plain mail to the user's address; a user without an address gets none. A mail that
     * cannot be queued is logged and leaves the answer to the request as it is.
     */
    public void notifyOnDictionaryWordApprovalState( AppContext ctx, DictionarySuggestions word, String state, String hostname ) throws SQLException
    {
        // A creator that cannot be loaded is treated like one without an address.
        User creator = new User();
        if( !new UserDB().load( ctx, word.getCreatorId(), creator ) || !StringUtils.checkForValue( creator.getEmail() ) )
            return;
        // Example: word "colour", language "en", host "wc1", state "APPROVED" and no comment give
        // the body: Your request for the word "colour" in the dictionary en on wc1 was approved.
        String body = "Your request for the word \"" + word.getWord() + "\" in the dictionary " + word.getLanguage() + " on " + hostname + " was "
                + state.toLowerCase() + "." + ( StringUtils.checkForValue( word.getApprovalComment() ) ? "\n" + word.getApprovalComment() : "" );
        try
        {
            // The subject keeps state exactly as passed, while the body lowercases it.
            _MailEJB.sendMailToUsers( new Vector<String>( List.of( creator.getEmail() ) ), "Dictionary word " + state + ": " + word.getWord(), body, false );
        }
        catch( NotificationDispatchmentException e )
        {
            // Only NotificationDispatchmentException is caught; any other exception from the mail
            // bean leaves the method.
            _logger.log( Level.WARNING, "The dictionary word notification could not be sent to " + creator.getEmail(), e );
        }
    }

    /**
     * Tells the project's configured recipients that a parent or child link changed; isParent says
     * on which side the linked project sits and isDeleted whether the link was removed.
     */
    @Override
    public void notifyOnProgramManagementLinkChanged( AppContext ctx, Project project, Operator operator, boolean isParent, Project newLinked,
            boolean isDeleted ) throws Exception
    {
        String projectId = project.getObjectID();
        _logger.log( Level.FINE,
                "EventHandlerBean:NotifyOnProgramManagementLinkChanged for project " + project.getName() + " and message " + projectId + " link with "
                        + newLinked + " was modified" );

        // build recipient lists:
        RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, "00001_0000000048" );

        // Recipients are built before this check; template and inactive projects produce an empty
        // list, which still reaches the send and then sends nothing.
        if( _MailEJB == null )
        {
            _logger.log( Level.WARNING, "EventHandlerBean:NotifyOnProgramManagementLinkChanged > MailNotificationBean instance is NULL. "
                    + "Notification message cannot be processed." );
            return;
        }

        // prepare the notification props
        EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
        ProjectNotificationProperties notificationProperties = projectEventPropsMgr.getProjectNotificationProperties( projectId, null, null, null, null );
        // newLinked is passed whole, so the mail can describe the other project of the link.
        notificationProperties.setProgramManagementLinkModifiedInformation( isParent, newLinked, isDeleted );

        // send the notification
        sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, PROJECT_PROGRAM_MANAGEMENT_LINK_CHANGED );
    }

    /**
     * Mails a new password to one user and returns whether sending succeeded; when mail is
     * switched off it throws a user error instead of returning false.
     */
    @Override
    public boolean NotifyOnUserResetPassword( AppContext ctx, User user, String password ) throws SQLException, Exception
    {
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        String userName = user.getName();
        _logger.log( Level.FINE, "NotifyOnUserResetPassword for User with user name " + userName );
        // The setting is checked before any recipient or property work, so a disabled mail setup
        // fails at once with its own error tag.
        if( !_MailEJB.getCurrentSetting().isEnabled() )
            throw new WebCenterRemoteException( UserErrorTags.FORGOTPASSWORD_EMAIL_FUNCTIONALITY_DISABLED );
        //"Other" (simple) recipients list
        RecipientList recipientListConatiner = new RecipientList();
        //no authenticated URL in a password reset e-mail
        eventRecipientMgr.addUserToRecipientListNoAuthorizedURL( user, recipientListConatiner );
        //prepare the notification props
        EventPropertiesMgr userEventPropsMgr = new EventPropertiesMgr( ctx, new Operator( "SYSTEM_000000001" ) );
        // The manager was created with a fixed operator ID; the password itself goes into the mail
        // properties.
        UserNotificationProperties notificationProperties = userEventPropsMgr.getUserNotificationProperties( user, password );
        //send the notification
        return sendEventNotificationImpl( userEventPropsMgr, recipientListConatiner, notificationProperties, USER_RESET_PASSWORD );
    }

    /**
     * Splits the saved delegations by delegate and mails each delegate whose part is flagged to
     * notify; it returns true whenever it finishes without an exception.
     */
    @Override
    public boolean NotifyOnDelegationsChanged( AppContext ctx, Operator operator, String delegatorId, SavedDelegations savedDelegations )
            throws SQLException, Exception
    {
        // The map keys are delegate user IDs, each with the delegations concerning that delegate
        // only.
        Map<String, SavedDelegations> delegationMap = savedDelegations.splitByDelegateId();

        // get delegate(s)
        UserDB userDB = new UserDB();
        Set<User> users = new HashSet<>();
        // Delegate IDs that do not load are absent from users and get no mail.
        userDB.loadUsersByIDs( ctx, delegationMap.keySet(), users, true, false );
        User delegator = new User();
        // The delegator is loaded once and shared by all mails, so each delegate sees who
        // delegated to them.
        userDB.load( ctx, delegatorId, delegator );

        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );

        // notify each delegate
        for( User delegate : users )
        {
            _logger.log( Level.FINE, "NotifyOnDelegationsChanged for User with user name " + delegate.getName() );

            RecipientList recipientList = new RecipientList();
            // These mails are marked as not forwardable.
            recipientList.setCanBeForwarded( false );
            eventRecipientMgr.addUserToRecipientList( delegate, recipientList );

            SavedDelegations delegationInfo = delegationMap.get( delegate.getObjectID() );
            // A delegate with no part in the map, or whose part needs no notice, is skipped after
            // the list was built.
            if( delegationInfo != null && delegationInfo.mustNotify() )
            {
                // prepare Email props
                EventPropertiesMgr userEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                UserNotificationProperties notificationProperties = userEventPropsMgr.getDelegationChangedNotificationProperties( ctx, operator, delegator, delegate,
                        delegationInfo );
                // send the notification
                sendEventNotificationImpl( userEventPropsMgr, recipientList, notificationProperties, USER_DELEGATION_SETUP_CHANGED );
            }
        }
        return true;
    }

    /**
     * Maps a discussion event ID to its type and runs the per-project notice once for each project
     * the thread belongs to, so setting and recipients are decided per project.
     */
    @Override
    public void notifyOnDiscussionEvent( AppContext ctx, DiscussionPermissionManager perm, DiscussionThread thread, DiscussionThreadMessage message,
            Operator operator, String discussionEventID, List<DiscussionParticipant> explicitParticipants, Collection<String> explicitWatcherUserIDs )
            throws SQLException, Exception
    {
        // The type found here supplies both the event ID read per project and the mail type.
        EventType discussionEventType = EventType.findByEventID( discussionEventID );

        //find the project contexts of the specified thread
        List<DiscussionThreadContext> threadContextList = _discussionTMBean.getThreadContextList( thread, false );

        // An empty context list ends the call; the log text attributes this to project templates.
        if( threadContextList.isEmpty() )
        {
            _logger.log( Level.FINE, "EventHandlerBean:notifyOnDiscussionEvent Discussion events do not trigger e-mail notifications in context of Project Templates" );
            return; //log and return
        }

        StringBuilder entryMsgSB = new StringBuilder();
        entryMsgSB.append( "EventHandlerBean:notifyOnDiscussionEvent An event (for a " ).append( thread.getThreadContextType().toString() )
                .append( " Thread with ID " ).append( thread.getContextObjID() );

        // The extra log detail lists parent projects only for threads whose context is not a
        // project itself.
        if( thread.getThreadContextType() != DiscussionThread.ThreadContextType.PROJECT && !threadContextList.isEmpty() )
        {
            if( threadContextList.size() == 1 )
            {
                entryMsgSB.append( " and a Parent Project with ID: " ).append( threadContextList.get( 0 ).getProjectId() );
            }
            else
            {
                entryMsgSB.append( " and a the following Parent Projects with IDs:" );

                for( DiscussionThreadContext curThreadContext : threadContextList )
                {
                    String curProjID = curThreadContext.getProjectId();

                    entryMsgSB.append( " " ).append( curProjID );
                }
            }
        }
        entryMsgSB.append( ") was triggered. Discussion event type: " ).append( discussionEventType.label() );
        _logger.log( Level.FINE, entryMsgSB.toString() );

        for( DiscussionThreadContext curThreadContext : threadContextList )
        {
            String projectID = curThreadContext.getProjectId();
            // Passing null as recipient list makes the per-project method build the list from that
            // project's setting.
            doNotifyOnDiscussionEvent( ctx, perm, projectID, thread, message, operator, discussionEventType, null, explicitParticipants,
                    explicitWatcherUserIDs );
        }
    }

    /**
     * Sends one discussion mail for one project. With a null recipientListContainer it builds the
     * list from the project's flags: members become participants, involved people become thread
     * watchers. With a given list only the -1 test applies and the flags are not read.
     */
    private void doNotifyOnDiscussionEvent( AppContext ctx, DiscussionPermissionManager perm, String projectID, DiscussionThread thread,
            DiscussionThreadMessage message, Operator operator, EventType discussionEventType, RecipientList recipientListContainer,
            List<DiscussionParticipant> explicitParticipants, Collection<String> explicitWatcherUserIDs ) throws SQLException, Exception
    {
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );

        StringBuilder logMsgSB = new StringBuilder();
        logMsgSB.append( "EventHandlerBean:doNotifyOnDiscussionEvent Processing " ).append( discussionEventType.label() ).append( " event for " )
                .append( thread.getThreadContextType().toString() ).append( " Thread with ID " ).append( thread.getObjectID() )
                .append( " Project with ID " ).append( projectID );
        _logger.log( Level.FINE, logMsgSB.toString() );

        //check if notifications are configured for the event
        int notifyAtDiscussionThreadCreated = eventRecipientMgr.getProjectEvent( projectID, discussionEventType.ID() );
        // Despite its name, the variable holds the setting for whichever discussion event type was
        // passed.
        if( notifyAtDiscussionThreadCreated == -1 )
        {
            _logger.log( Level.FINE, "EventHandlerBean:doNotifyOnDiscussionEvent no one should be notified" );
            return;
        }

        //prepare the notification props
        EventPropertiesMgr discussionEventPropsMgr = new EventPropertiesMgr( ctx, operator );
        // Properties are built before the flags are read, so they exist even when the method then
        // returns without sending.
        DiscussionNotificationProperties notificationProperties = discussionEventPropsMgr.getDiscussionNotificationProperties( projectID, thread, message );

        // A caller-supplied list is sent as is, after the -1 test above.
        if( recipientListContainer == null )
        {
            boolean managerNotification = eventRecipientMgr.isNotifyProjectManager( notifyAtDiscussionThreadCreated );
            boolean involvedPeopleNotification = eventRecipientMgr.isNotifyInvolvedPeople( notifyAtDiscussionThreadCreated );
            boolean membersNotification = eventRecipientMgr.isNotifyMembers( notifyAtDiscussionThreadCreated );
            if( !managerNotification && !membersNotification && !involvedPeopleNotification )
            {
                _logger.log( Level.FINE, "EventHandlerBean:doNotifyOnDiscussionEvent neither managers, involved people nor members should receive a notification" );
                return;
            }

            // A new list is created per project, so recipients of one project never appear in
            // another project's send.
            recipientListContainer = new RecipientList();
            if( membersNotification )
            {
                //add the Discussion Participants
                eventRecipientMgr.addDiscussionParticipantsToRecipientList( perm, thread, projectID, recipientListContainer, explicitParticipants );
            }
            if( managerNotification )
            {
                eventRecipientMgr.addPMToRecipientList( projectID, recipientListContainer );
            }
            if( involvedPeopleNotification )
            {
                //add the thread watchers
                eventRecipientMgr.addDiscussionWatchersToRecipientList( perm, thread, projectID, recipientListContainer, explicitWatcherUserIDs );
            }
        }

        //send the notification
        sendEventNotificationImpl( discussionEventPropsMgr, recipientListContainer, notificationProperties, discussionEventType );
    }

    /**
     * Mails each mentioned participant who can access the thread, listing only those of the
     * thread's projects that recipient can see; group and role mentions are expanded so users who
     * see the same projects share one mail.
     */
    public void notifyOnDiscussionMentionAddedEvent( AppContext ctx, DiscussionPermissionManager perm, DiscussionThread thread, DiscussionThreadMessage message,
            Operator operator, List<DiscussionParticipant> mentions ) throws SQLException, Exception
    {
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        // A null or empty mention list does nothing, not even the context lookup.
        if( mentions != null && !mentions.isEmpty() )
        {
            //find the contexts corresponding to the specified thread
            List<String> threadContextProjIDs = DiscussionThreadContext.getContextProjectIDs( _discussionTMBean.getThreadContextList( thread, false ) );

            if( threadContextProjIDs.isEmpty() )
            {
                _logger.log( Level.FINE,
                        "EventHandlerBean:notifyOnDiscussionMentionAddedEvent Discussion events do not trigger e-mail notifications in context of Project Templates" );
                return; //log and return
            }

            StringBuilder entryMsgSB = new StringBuilder();
            entryMsgSB.append( "EventHandlerBean:notifyOnDiscussionMentionAddedEvent An event (for a " ).append( thread.getThreadContextType().toString() )
                    .append( " Thread with ID " ).append( thread.getContextObjID() );

            if( thread.getThreadContextType() != DiscussionThread.ThreadContextType.PROJECT && !threadContextProjIDs.isEmpty() )
            {
                if( threadContextProjIDs.size() == 1 )
                {
                    entryMsgSB.append( " and a Parent Project with ID: " ).append( threadContextProjIDs.get( 0 ) );
                }
                else
                {
                    entryMsgSB.append( " and a the following Parent Projects with IDs:" );

                    for( String curProjID : threadContextProjIDs )
                    {
                        entryMsgSB.append( " " ).append( curProjID );
                    }
                }
            }
            entryMsgSB.append( ") was triggered. Discussion event type: " ).append( EventType.DISCUSSION_MENTION_ADDED.label() );
            _logger.log( Level.FINE, entryMsgSB.toString() );

            // Permissions are resolved once for the thread and reused for every mention.
            DiscussionPermissionManager.DiscussionPermissions threadPermissions = perm.getDiscussionPermissions( thread, null );

            GroupDB grpDB = new GroupDB();

            for( DiscussionParticipant participant : mentions )
            {
                // Mentions of participants without access to the thread are dropped without a log.
                if( (threadPermissions.canParticipantAccess( participant )) )
                {
                    if( participant.isRole() || participant.isGroup() )
                    {
                        Map<Set<String>, List<String>> projectIdsToUsersMap = new HashMap<>();
                        Group group = new Group();
                        // The group is reloaded by ID, and a loaded role overrides the
                        // participant's own group and role flags.
                        grpDB.load( ctx, participant.getGroupID(), group );
                        if( group.isRole() )
                        {
                            participant.setIsRole( true );
                            participant.setIsGroup( false );
                        }
                        // Expands the group or role before the address test, so both branches
                        // below work on the expanded participant.
                        threadPermissions.expandAndLoadGroupRole( participant );
                        // A group with its own address gets one mail to that address for the
                        // projects the group can see; its members are not mailed one by one.
                        if( StringUtils.checkForValue( group.getGroupEmail() ) )
                        {
                            Set<String> projectIdsForGroup = threadPermissions.getProjectIdsForParticipant( participant, null, false );
                            if( !projectIdsForGroup.isEmpty() )
                            {
                                // The value is null here because no individual users are listed
                                // for a group address.
                                projectIdsToUsersMap.put( projectIdsForGroup, null );
                            }
                        }
                        else
                        {
                            //first map each set of visible projects to its users
                            Pair<Set<String>, Set<String>> expandedUsers = threadPermissions.expandGroupRoleToMember( participant );
                            // Users are grouped by their visible project set; for example a and b
                            // seeing {P1} and c seeing {P1, P2} lead to two mails.
                            for( String userId : expandedUsers.getLeft() )
                            {
                                Set<String> projectIdsForUser = threadPermissions.getProjectIdsForParticipant( participant, userId, false );
                                if( !projectIdsForUser.isEmpty() )
                                {
                                    // Sets are compared by content as map keys, so equal project
                                    // sets from different users meet in one entry.
                                    if( !projectIdsToUsersMap.containsKey( projectIdsForUser ) )
                                    {
                                        projectIdsToUsersMap.put( projectIdsForUser, new ArrayList<String>() );
                                    }
                                    projectIdsToUsersMap.get( projectIdsForUser ).add( userId );
                                }
                            }
                        }

                        //now send emails
                        for( Map.Entry<Set<String>, List<String>> entry : projectIdsToUsersMap.entrySet() )
                        {
                            if( entry.getKey().size() > 0 )
                            {
                                RecipientList recipientList = new RecipientList();
                                // Each mail is built for the projects in its key only, so
                                // recipients are not shown projects outside their own set.
                                eventRecipientMgr.addParticipantToRecipientList( threadPermissions, participant, entry.getValue(), recipientList );
                                EventPropertiesMgr discussionEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                                // The properties are cast to the multi-context type, which is what
                                // allows the mentioned group to be set below.
                                MultiCtxDiscussionNotificationProperties notificationProperties = (MultiCtxDiscussionNotificationProperties)discussionEventPropsMgr
                                        .getDiscussionNotificationProperties( new ArrayList<>( entry.getKey() ), thread, message );
                                // The group set here is the reloaded one, with its role state
                                // resolved above.
                                notificationProperties.setMentionedGroup( group );
                                //send the notification
                                sendEventNotificationImpl( discussionEventPropsMgr, recipientList, notificationProperties, EventType.DISCUSSION_MENTION_ADDED );
                            }
                        }
                    }
                    else
                    {
                        // A single user is mailed once with every thread project they can see, and
                        // not at all if they see none.
                        Set<String> projectsUserCanSee = threadPermissions.getProjectIdsForParticipant( participant, null, false );
                        if( !projectsUserCanSee.isEmpty() )
                        {
                            RecipientList recipientList = new RecipientList();
                            eventRecipientMgr.addUserToRecipientList( participant.getUserID(), recipientList );
                            EventPropertiesMgr discussionEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                            MultiCtxDiscussionNotificationProperties notificationProperties = (MultiCtxDiscussionNotificationProperties)discussionEventPropsMgr
                                    .getDiscussionNotificationProperties( new ArrayList<>( projectsUserCanSee ), thread, message );
                            //send the notification
                            sendEventNotificationImpl( discussionEventPropsMgr, recipientList, notificationProperties, EventType.DISCUSSION_MENTION_ADDED );
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the discussion-started mail only to newly added participants, per project of the
     * thread, and only where that project's setting for the started event includes members.
     */
    @Override
    public void explicitlyNotifyOnDiscussionNewParticipantsAdded( AppContext ctx, DiscussionThread thread, DiscussionPermissionManager perm,
            List<DiscussionParticipant> newParticipants, Operator operator ) throws SQLException, IllegalArgumentException, Exception
    {
        //find the project contexts of the specified thread
        List<DiscussionThreadContext> threadContextList = perm.getThreadContextList( thread, null, false );

        // Unlike notifyOnDiscussionEvent, the context list comes from the permission manager, and
        // an empty one is logged as a warning.
        if( threadContextList.isEmpty() )
        {
            _logger.log( Level.WARNING, "EventHandlerBean:notifyOnDiscussionNewParticipantsAdded Discussion events do not trigger e-mail notifications in context of Project Templates" );
            return; //log and return
        }

        StringBuilder entryMsgSB = new StringBuilder();
        entryMsgSB.append( "EventHandlerBean:notifyOnDiscussionNewParticipantsAdded event (for a " ).append( thread.getThreadContextType().toString() )
                .append( " Thread with ID " ).append( thread.getContextObjID() );

        if( thread.getThreadContextType() != DiscussionThread.ThreadContextType.PROJECT && !threadContextList.isEmpty() )
        {
            if( threadContextList.size() == 1 )
            {
                entryMsgSB.append( " and a Parent Project with ID: " ).append( threadContextList.get( 0 ).getProjectId() );
            }
            else
            {
                entryMsgSB.append( " and a the following Parent Projects with IDs:" );

                for( DiscussionThreadContext curThreadContext : threadContextList )
                {
                    String curProjID = curThreadContext.getProjectId();

                    entryMsgSB.append( " " ).append( curProjID );
                }
            }
        }
        entryMsgSB.append( ") was triggered." );
        _logger.log( Level.FINE, entryMsgSB.toString() );

        for( DiscussionThreadContext curThreadContext : threadContextList )
        {
            String projectID = curThreadContext.getProjectId();

            EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );

            int notifyAtDiscussionThreadCreated = eventRecipientMgr.getProjectEvent( projectID, EventType.DISCUSSION_STARTED.ID() );

            // Only the members flag is read here; the manager and involved-people flags play no
            // part for new participants.
            if( eventRecipientMgr.isNotifyMembers( notifyAtDiscussionThreadCreated ) )
            {
                RecipientList explicitRecipientListContainer = new RecipientList();
                // Only the new participants are added, so earlier participants do not get the
                // started mail again.
                eventRecipientMgr.addDiscussionParticipantsToRecipientList( perm, thread, projectID, explicitRecipientListContainer, newParticipants );

                if( !explicitRecipientListContainer.isEmpty() )
                {
                    // The message is null and the explicit list is passed on, so
                    // doNotifyOnDiscussionEvent sends to these participants only.
                    doNotifyOnDiscussionEvent( ctx, perm, projectID, thread, null, operator, EventType.DISCUSSION_STARTED, explicitRecipientListContainer, null,
                            null );
                }
            }
        }
    }


    /**
     * Remote-callable wrapper: opens a context, adds the members permitted on the document version
     * to the given list and returns that same list. Unlike its siblings it keeps the original
     * exception as cause.
     */
    public RecipientList addPermittedMembersToRecipientList( String loginID, String projectID, String docVersionID, RecipientList recipientList )
            throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            // A failed setup still releases whatever it acquired before the error is rethrown.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        EventRecipientMgr eventHandlerMgr = new EventRecipientMgr( _setupUtil.getWebCenterContext() );

        try
        {
            // Any failure, SQL or not, is reported under one unknown-exception tag here.
            eventHandlerMgr.addPermittedMembersToRecipientList( projectID, docVersionID, recipientList );
        }
        catch( Exception ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
        }
        finally
        {
            // Released in every outcome, including when the lookup throws.
            _setupUtil.releaseConnections();
        }
        return recipientList;
    }

    /**
     * Same wrapper pattern for the project manager: SQL errors become connection-failure tags,
     * other errors unknown-exception tags, both carrying only the message.
     */
    public RecipientList addPMToRecipientList( String loginID, String projectID, RecipientList recipientList )
            throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        EventRecipientMgr eventHandlerMgr = new EventRecipientMgr( _setupUtil.getWebCenterContext() );

        try
        {
            eventHandlerMgr.addPMToRecipientList( projectID, recipientList );
        }
        catch( SQLException ex )
        {
            // The SQLException catch must come before the general one, or SQL errors would get the
            // unknown-exception tag.
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        catch( Exception ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage() );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        return recipientList;
    }

    /**
     * Same wrapper pattern, adding all members of the project.
     */
    public RecipientList addMembersToRecipientList( String loginID, String projectID, RecipientList recipientList )
            throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        EventRecipientMgr eventHandlerMgr = new EventRecipientMgr( _setupUtil.getWebCenterContext() );
        try
        {
            eventHandlerMgr.addMembersToRecipientList( projectID, recipientList );
        }
        catch( SQLException ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        catch( Exception ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage() );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        return recipientList;
    }

    /**
     * Loads the task under the caller's login first, then adds its assignee; an error while
     * loading is wrapped like a lookup error.
     */
    public RecipientList addTaskAssigneeToRecipientList( String loginID, String taskID, RecipientList recipientList )
            throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        EventRecipientMgr eventHandlerMgr = new EventRecipientMgr( _setupUtil.getWebCenterContext() );
        try
        {
            // The task is loaded through the task bean rather than the direct database classes the
            // event handlers use.
            ProjectWcTask task = _projectWcTaskMgrTMBean.loadProjectWcTaskViewById( loginID, taskID );
            eventHandlerMgr.addTaskAssigneeToRecipientList( task, recipientList );
        }
        catch( SQLException ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        catch( Exception ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage() );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        return recipientList;
    }

    /**
     * Same wrapper pattern, adding the given users and groups through
     * addSpecificProjectMembersToRecipientList.
     */
    public RecipientList addInvitedMembersToRecipientList( String loginID, Vector<String> userIDs, Vector<String> groupIDs, RecipientList recipientList )
            throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        EventRecipientMgr projEventHandlerMgr = new EventRecipientMgr( _setupUtil.getWebCenterContext() );
        try
        {
            projEventHandlerMgr.addSpecificProjectMembersToRecipientList( userIDs, groupIDs, recipientList );
        }
        catch( SQLException ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        catch( Exception ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage() );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        return recipientList;
    }

    /**
     * Builds task mail properties for a login outside any event; the context is released before
     * returning, so the result must not depend on it afterwards.
     */
    public TaskNotificationProperties getTaskNotificationProperties( String loginID, String taskID ) throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        // The operator is formed by authenticating loginID, so the properties reflect that user.
        Operator operator = new Operator( AccessControlMgr.getInstance().authenticate( loginID ) );
        EventPropertiesMgr taskEventPropsMgr = new EventPropertiesMgr( _setupUtil.getWebCenterContext(), operator );
        try
        {
            ProjectWcTask task = _projectWcTaskMgrTMBean.loadProjectWcTaskViewById( loginID, taskID );
            return taskEventPropsMgr.getTaskNotificationProperties( task );
        }
        catch( SQLException ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        catch( Exception ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage() );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same pattern for project properties; the event handlers above pass null for both
     * docVersionView and projectDocBOM.
     */
    public ProjectNotificationProperties getProjectNotificationProperties( String loginID, String projectID, Vector<String> userIDs, Vector<String> groupIDs,
            DocVersionView docVersionView, ProjectDocBOM projectDocBOM ) throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }

        Operator operator = new Operator( AccessControlMgr.getInstance().authenticate( loginID ) );
        EventPropertiesMgr projEventPropsMgr = new EventPropertiesMgr( _setupUtil.getWebCenterContext(), operator );
        try
        {
            return projEventPropsMgr.getProjectNotificationProperties( projectID, userIDs, groupIDs, docVersionView, projectDocBOM );
        }
        catch( SQLException ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage() );
        }
        catch( Exception ex )
        {
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage() );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Public entry that opens a context, sends and then releases; the send result is not returned,
     * and a setup failure is rethrown as an unchecked exception carrying the cause.
     */
    public void sendEventNotification( String loginID, RecipientList recipientListConatiner, NotificationProperties notificationProperties,
            EventType eventType )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch( SQLException ex )
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
        }
        // This manager has no operator; sendEventNotificationImpl uses it only to adapt URLs and
        // look up user languages.
        EventPropertiesMgr eventPropsMgr = new EventPropertiesMgr( _setupUtil.getWebCenterContext() );
        try
        {
            sendEventNotificationImpl( eventPropsMgr, recipientListConatiner, notificationProperties, eventType );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Returns false if any part failed but keeps going: the simple recipients go out in one call,
     * then each authenticated user separately, so one failing user does not stop the others.
     */
    private boolean sendEventNotificationImpl( EventPropertiesMgr eventPropsMgr, RecipientList recipientListConatiner,
            NotificationProperties notificationProperties, EventType eventType )
    {
        boolean result = true;
        // first, send simple users emails to all simple users
        Hashtable<String, Vector<String>> simpleRecipients = recipientListConatiner.getSimpleRecipientList();
        // The map keys are preferred languages and the values the addresses in each; an empty map
        // skips the call.
        if( !simpleRecipients.isEmpty() && !doSendEmailMessage( simpleRecipients, notificationProperties, eventType ) )
        {
            result = false;
        }
        // then send emails to all authenticated users with Auth-URL feature enabled
        Set<User> auhtenticatedRecipients = recipientListConatiner.getAuthenticatedUsers();
        if( !auhtenticatedRecipients.isEmpty() )
        {
            for( User recUser : auhtenticatedRecipients )
            {
                // we need to adapt the URL Auth stuff here to the current approver
                NotificationProperties adaptedNotificationProperties = notificationProperties.copy();
                // The copy is adapted per user, so one user's authenticated links never reach
                // another's mail or the shared properties.
                eventPropsMgr.adaptURLValuesForAuthenticatedUser( adaptedNotificationProperties, recUser );
                // it is important to create a single recipient container based on the user preferences (language, email address)
                Hashtable<String, Vector<String>> singleRecipientContainer = null;
                try
                {
                    // Hashtable rejects null keys and values, so a user without a language or
                    // address throws here and is skipped by the catch.
                    singleRecipientContainer = createSingleRecipientContainer( eventPropsMgr.getUserLanguage( recUser.getObjectID() ), recUser.getEmail() );
                }
                catch( Exception e )
                {
                    _logger.log( Level.WARNING,
                            "Could not process recipient data for Authenticated User (name: " + recUser.getDisplayNameAndUserId()
                                    + "). Will skipp this User. Details: " + e.getMessage() );
                    e.printStackTrace();
                    // A skipped user marks the whole send as failed, although the remaining users
                    // still get their mail.
                    result = false;
                }
                if( singleRecipientContainer != null && !doSendEmailMessage( singleRecipientContainer, adaptedNotificationProperties, eventType ) )
                {
                    result = false;
                }
            }
        }
        // true means every attempted send succeeded, and also results when both recipient sets are
        // empty.
        return result;
    }

    /**
     * Builds the language-to-addresses shape that doSendEmailMessage expects, holding exactly one
     * address.
     */
    private Hashtable<String, Vector<String>> createSingleRecipientContainer( String userLangPref, String userEmailAddress )
    {
        Hashtable<String, Vector<String>> container = new Hashtable<>( 1 );
        Vector<String> dummyEmailList = new Vector<>( 1 );
        dummyEmailList.add( userEmailAddress );
        container.put( userLangPref, dummyEmailList );
        return container;
    }

    /**
     * Returns the mail bean's own result; a dispatch exception is logged and counts as false like
     * any other failure.
     */
    private boolean doSendEmailMessage( Hashtable<String, Vector<String>> recipeintList, NotificationProperties notificationProperties,
            EventType eventType )
    {
        _logger.log( Level.FINE, "Sending email notification to " + recipeintList );
        boolean sentOK = false;
        try
        {
            // The whole language map goes in one call, so the bean handles the split by language.
            sentOK = _MailEJB.sendMail( notificationProperties, eventType, recipeintList );
        }
        catch( NotificationDispatchmentException x )
        {
            _logger.log( Level.WARNING, "Sending event notification e-mail message failed: " + x.getMessage() );
            x.printStackTrace();
        }
        // Failures are logged at FINER only, after the WARNING already written for exceptions.
        if( !sentOK )
        {
            _logger.log( Level.FINER,
                    "Creating and sending a notification message(s) to a JMS queue failed! " + "Message(s) for recipient(s) " + recipeintList
                            + " will not be sent" );
        }
        return sentOK;
    }

    /**
     * The three folder callbacks share one method: added passes only the new folder, deleted only
     * the old one, changed both.
     */
    @Override
    public void onFolderAddedEvent( FolderAddedEvent event )
    {
        notifyOnFolderEvent( event.getOperator(), event.getProjectId(), event.getEventId(), null, event.getFolder() );
    }

    /**
     * Both folders are passed, so the notice can show the folder before and after the change.
     */
    @Override
    public void onFolderChangedEvent( FolderChangedEvent event )
    {
        notifyOnFolderEvent( event.getOperator(), event.getProjectId(), event.getEventId(), event.getOldFolder(), event.getNewFolder() );
    }

    /**
     * Only the old folder is passed, since no new one exists after deletion.
     */
    @Override
    public void onFolderDeletedEvent( FolderDeletedEvent event )
    {
        notifyOnFolderEvent( event.getOperator(), event.getProjectId(), event.getEventId(), event.getFolder(), null );
    }

    /**
     * Notifies the configured recipients of a folder change under the bus event's ID; members are
     * limited to the affected folder, and add, change and delete share one mail type.
     */
    private void notifyOnFolderEvent( final Operator operator, final String projectID, String eventID, final Folder oldFolder, final Folder newFolder )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            StringBuilder logMessageSB = new StringBuilder( "EventHandlerBean:onProjectFolderChangedEvent for project " );
            logMessageSB.append( projectID );
            // Both folders present means modified, only the new one means created; the else branch
            // reads the old folder's name.
            if( newFolder != null && oldFolder != null )
            {
                logMessageSB.append( " folder " ).append( newFolder.getName() ).append( " was modified." );
            }
            else if( newFolder != null )
            {
                logMessageSB.append( " folder " ).append( newFolder.getName() ).append( " was created." );
            }
            else
            {
                logMessageSB.append( " folder " ).append( oldFolder.getName() ).append( " was removed." );
            }
            _logger.log( Level.FINE, logMessageSB.toString() );

            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();
            projectDB.load( ctx, projectID, project );
            //construct the recipient list
            RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, eventID, new MembersCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList list ) throws SQLException, Exception
                {
                    // The new folder's ID is preferred; with neither folder the members step adds
                    // nobody.
                    String folderID = null;
                    if( newFolder != null )
                    {
                        folderID = newFolder.getObjectID();
                    }
                    else if( oldFolder != null )
                    {
                        folderID = oldFolder.getObjectID();
                    }
                    else
                    {
                        _logger.log( Level.FINE, "EventHandlerBean:onProjectFolderChangedEvent the ID of the folder that was changed could not be found" );
                        return;
                    }
                    // This overload takes a folder ID, limiting members to those of that folder.
                    eventRecipientMgr.addMembersToRecipientList( projectID, folderID, list );
                }
            } );

            //prepare the notification props
            EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
            ProjectNotificationProperties notificationProperties = projectEventPropsMgr.getProjectNotificationProperties( projectID, null, null, null, null );
            // Both folders are stored even when one of them is null.
            notificationProperties.setNewFolder( newFolder );
            notificationProperties.setOldFolder( oldFolder );

            //send the notification
            sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, PROJECT_FOLDER_MODIFIED );
        }
        catch( SQLException e )
        {
            // SQL errors become an unknown-SQL tag. WebCenterRemoteException is caught before
            // Exception, so it is rethrown unchanged instead of being wrapped twice.
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectFolderChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectFolderChangedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectFolderChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Collects the display names of every removed user, group member, role user and role group
     * member into one set, so a person removed in several ways is named once; it sends only when
     * that set is not empty.
     */
    @Override
    public void onProjectMemberRemovedEvent( ProjectMemberRemovedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            String projectId = event.getProjectId();
            _logger.log( Level.FINE, "EventHandlerBean:onProjectMemberRemovedEvent for project " + projectId );

            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();
            projectDB.load( ctx, projectId, project );
            // construct the recipient list
            RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, event.getEventId() );
            // prepare the notification props
            EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, event.getOperator() );
            ProjectNotificationProperties notificationProperties = projectEventPropsMgr.getProjectNotificationProperties( projectId, null, null, null, null );

            // A set, so duplicate display names across the four sources appear once in the mail.
            Set<String> removedUserMemberNames = new HashSet<>();
            if( CollectionUtils.checkForValue( event.getRemovedUsers() ) )
            {
                for( User user : event.getRemovedUsers() )
                {
                    if( null != user )
                    {
                        removedUserMemberNames.add( user.getDisplayNameAndUserId() );
                    }
                }
            }

            // Load users in groups
            if( CollectionUtils.checkForValue( event.getRemovedGroups() ) )
            {
                UserInGroupDB uigDB = new UserInGroupDB();
                for( Group group : event.getRemovedGroups() )
                {
                    if( null != group )
                    {
                        if( VectorUtils.isEmptyOrNull( group.getUserList() ) )
                        {
                            // userList is not always loaded, load them explicitly
                            Vector<UserInGroup> usersInGroup = new Vector<>();
                            // The loaded users are stored in the passed group object, changing the
                            // event's group in place.
                            uigDB.loadByGroupID( ctx, group.getId(), usersInGroup, null, true );
                            group.loadUserList( usersInGroup );
                        }
                        for( UserInGroup userInGroup : group.getUserList() )
                        {
                            if( null != userInGroup )
                            {
                                removedUserMemberNames.add( userInGroup.getUser().getDisplayNameAndUserId() );
                            }
                        }
                    }
                }
            }

            // Add in users that were removed as users in role
            if( CollectionUtils.checkForValue( event.getRemovedUsersInRoles() ) )
            {
                // Users removed from roles are named through their user views.
                for( ProjectUserMemberView userInRole : event.getRemovedUsersInRoles() )
                {
                    if( null != userInRole )
                    {
                        removedUserMemberNames.add( userInRole.getUserView().getUser().getDisplayNameAndUserId() );
                    }
                }
            }

            // Add in group users that were removed as group in role
            // Load users in groups
            if( CollectionUtils.checkForValue( event.getRemovedGroupsInRoles() ) )
            {
                UserInGroupDB uigDB = new UserInGroupDB();
                for( ProjectGroupMemberView groupInRole : event.getRemovedGroupsInRoles() )
                {
                    if( null != groupInRole && null != groupInRole.getGroup() )
                    {
                        Group group = groupInRole.getGroup();
                        if( VectorUtils.isEmptyOrNull( group.getUserList() ) )
                        {
                            // userList is not always loaded, load them explicitly
                            Vector<UserInGroup> usersInGroup = new Vector<>();
                            uigDB.loadByGroupID( ctx, group.getId(), usersInGroup, null, true );
                            group.loadUserList( usersInGroup );
                        }
                        for( UserInGroup userInGroup : group.getUserList() )
                        {
                            if( null != userInGroup )
                            {
                                removedUserMemberNames.add( userInGroup.getUser().getDisplayNameAndUserId() );
                            }
                        }
                    }
                }
            }
            // The names are set even when empty, but only a non-empty set leads to a send.
            notificationProperties.setRemovedMemberNames( removedUserMemberNames );
            // send the notification
            if( !removedUserMemberNames.isEmpty() )
            {
                sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, PROJECT_MEMBER_REMOVED );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectMemberRemovedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectMemberRemovedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectMemberRemovedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Notifies about the parent project, with the child as linked project, isParent true and
     * isDeleted false.
     */
    @Override
    public void onChildRelationAddedEvent( ChildRelationAddedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            notifyOnProgramManagementLinkChanged( _setupUtil.getWebCenterContext(), event.getParentProject(), event.getOperator(), true, event.getChildProject(),
                    false );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onChildRelationAddedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onChildRelationAddedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same as the added case, with isDeleted true.
     */
    @Override
    public void onChildRelationRemovedEvent( ChildRelationRemovedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            notifyOnProgramManagementLinkChanged( _setupUtil.getWebCenterContext(), event.getParentProject(), event.getOperator(), true, event.getChildProject(),
                    true );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onChildRelationRemovedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onChildRelationRemovedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Notifies about the child project, with the parent as linked project, isParent false and
     * isDeleted false.
     */
    @Override
    public void onParentRelationAddedEvent( ParentRelationAddedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            notifyOnProgramManagementLinkChanged( _setupUtil.getWebCenterContext(), event.getChildProject(), event.getOperator(), false,
                    event.getParentProject(), false );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onParentRelationAddedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onParentRelationAddedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Child project again, with isDeleted true.
     */
    @Override
    public void onParentRelationRemovedEvent( ParentRelationRemovedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            notifyOnProgramManagementLinkChanged( _setupUtil.getWebCenterContext(), event.getChildProject(), event.getOperator(), false,
                    event.getParentProject(), true );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onParentRelationRemovedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onParentRelationRemovedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Groups the downloaded versions by project and sends one mail per project that has
     * recipients; for a download by a non-authenticated operator the link creator acts as operator
     * and the mail carries the client IP address.
     */
    @Override
    public void onDocumentDownloadedEvent( DocumentDownloadedEvent event ) throws WebCenterRemoteException
    {
        try
        {
            // The grouping runs before the context is opened; the finally block still releases in
            // either case.
            Map<String, Map<String, DocVersion>> downloadedDocuments = DownloadedDocumentData.convertToProjectBasedMap( event.getDownloadedDocuments() );
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            Operator operator = event.getOperator();
            String ipAdress = null;
            // For authenticated downloads ipAdress stays null, so only link downloads report an
            // address.
            if( !operator.isAuthenticatedUser() )
            {
                //a sharing url download has taken place, find the user who generated the download link
                ipAdress = operator.getIPAdress();
                User user = new User();
                if( new UserDB().findUserByUserName( ctx, event.getDownloadLinkGeneratorUserName(), user ) )
                {
                    operator = new Operator( user.getObjectID() );
                }
                else
                {
                    // If the link creator cannot be found by name, the fixed operator ID that the
                    // warning calls the System User is used.
                    operator = new Operator( "SYSTEM_000000001" );
                    _logger.log( Level.WARNING, "The User who generated the download link with name: " + event.getDownloadLinkGeneratorUserName()
                            + " could not be found, using System User instead" );
                }
            }
            for( String projectID : downloadedDocuments.keySet() )
            {
                final Map<String, DocVersion> data = downloadedDocuments.get( projectID );
                _logger.log( Level.FINE, new StringBuilder( "EventHandlerBean:onDocumentDownloadEvent for project" ).append( projectID )
                        .append( " downloaded document(s): " ).append( org.apache.commons.lang3.StringUtils.join( data.keySet(), ',' ) ).toString() );
                Project project = new Project();
                ProjectDB projectDB = new ProjectDB();
                projectDB.load( ctx, projectID, project );
                //construct the recipient list
                RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, event.getEventId() );

                // A project that is unconfigured, a template or inactive yields an empty list and
                // is skipped; the remaining projects still get their mail.
                if( recipientListContainer.isEmpty() )
                {
                    _logger.log( Level.FINE, "EventHandlerBean:onDocumentDownloadEvent No recipients were found for project:" + projectID );
                    continue;
                }
                //prepare the notification props
                EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                ProjectNotificationProperties notificationProperties = projectEventPropsMgr.getProjectNotificationProperties( projectID, null, null, null, null );
                // Only the versions of this project go into its mail, keyed as grouped above.
                notificationProperties.setDocumentDownloadInformation( data, ipAdress );
                //send the notification
                sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, notificationProperties, PROJECT_DOC_DOWNLOADED );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentDownloadEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentDownloadEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentDownloadEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Notifies about a stopped approval of one document version; the setting comes from the
     * version's effective approval notifications, not the project's events.
     */
    @Override
    public void onApprovalStoppedEvent( ApprovalStoppedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            _logger.log( Level.FINE, new StringBuilder( "EventHandlerBean:onApprovalStoppedEvent for project" ).append( event.getProjectId() )
                    .append( " Approval stopped on document: " ).append( event.getDocument().getName() ).toString() );
            String projectID = event.getProjectId();
            Project project = new Project();

            ProjectDB projectDB = new ProjectDB();
            projectDB.load( ctx, projectID, project );

            String docVersionID = event.getDocVersion().getObjectID();
            // The bus event's ID selects the setting; a null operator and null stage are passed to
            // the builder.
            String eventID = event.getEventId();

            //construct the recipient list
            RecipientList recipientListContainer = constructApprovalRecipientList( ctx, null, docVersionID, eventID, null, new InvolvedPeopleCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList list ) throws SQLException, Exception
                {
                    // Involved people here are only the approval masters of the stopped version.
                    eventRecipientMgr.addApprovalMasterUsersToRecipientList( event.getDocVersion().getObjectID(), event.getProjectId(), list );
                }
            }, new MembersCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    // Members are limited to those permitted on the stopped version.
                    eventRecipientMgr.addPermittedMembersToRecipientList( project.getObjectID(), event.getDocVersion().getObjectID(), recipientList );
                }
            } );

            // An empty list skips building properties and sending, and logs that nobody was found.
            if( !recipientListContainer.isEmpty() )
            {
                //prepare the notification props
                EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, event.getOperator() );
                ApprovalNotificationProperties prop = projectEventPropsMgr.getApprovalNotificationProperties( event.getOperator(), project, event.getDocument(),
                        event.getDocVersion() );
                //send the notification
                sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, prop, APPROVAL_STOPPED );
            }
            else
            {
                _logger.log( Level.FINE, "EventHandlerBean:onApprovalStoppedEvent No recipients were found for project:" + projectID );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onApprovalStoppedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onApprovalStoppedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onApprovalStoppedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Default variant: no involved people, and members of the whole project.
     */
    private RecipientList constructIntialRecipientList( AppContext ctx, Project project, String eventID ) throws SQLException, Exception
    {
        return constructIntialRecipientList( ctx, project, eventID, new InvolvedPeopleCallBack()
        {
            @Override
            public void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList list )
            {}
        } );
    }

    /**
     * Variant with custom involved people and all project members.
     */
    private RecipientList constructIntialRecipientList( AppContext ctx, final Project project, String eventID, InvolvedPeopleCallBack callback )
            throws SQLException, Exception
    {
        return constructIntialRecipientList( ctx, project, eventID, callback, new MembersCallBack()
        {
            @SuppressWarnings( "synthetic-access" )
            @Override
            public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList resultingList ) throws SQLException, Exception
            {
                eventRecipientMgr.addMembersToRecipientList( project.getObjectID(), resultingList );
            }
        } );
    }

    /**
     * Variant with custom members and no involved people.
     */
    private RecipientList constructIntialRecipientList( AppContext ctx, final Project project, String eventID, MembersCallBack callback )
            throws SQLException, Exception
    {
        return constructIntialRecipientList( ctx, project, eventID, new InvolvedPeopleCallBack()
        {
            @Override
            public void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList list ) throws SQLException, Exception
            {}
        }, callback );
    }

    /**
     * Returns an empty list for a loaded template project, a loaded project with an inactive
     * status, an unconfigured event or a setting with all groups off; otherwise adds members,
     * manager and involved people, in that order, through the callbacks.
     */
    private RecipientList constructIntialRecipientList( AppContext ctx, final Project project, String eventID, InvolvedPeopleCallBack involvedPeopleCallback,
            MembersCallBack memberCallBack ) throws SQLException, Exception
    {
        RecipientList resultingList = new RecipientList();
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx );
        // A project that did not load passes both filters and is judged only by its event setting.
        if( project != null && project.isLoaded() && project.isTemplate() )
        {
            _logger.log( Level.FINE, "EventHandlerBean:constructInitialRecipientList for project" + project.getName() + " and eventID: " + eventID
                    + " is a template, no notification will be send" );
            return resultingList;
        }

        // Statuses are read per call, so each handler using this builder sees the current status
        // table.
        Map<String, CustomProjectStatus> projectStatusMap = new ProjectStatusesDB().getCustomProjectStatuses( ctx );
        if( project != null && project.isLoaded() && !project.isProjectStatusActive( projectStatusMap ) )
        {
            _logger.log( Level.FINE,
                    "EventHandlerBean:constructInitialRecipientList for project " + project.getName() + " and eventID: " + eventID + " is inactive, no notification will be send" );
            return resultingList;
        }

        //check if notifications are configured for the event
        int notifyOnEvent = eventRecipientMgr.getProjectEvent( project.getObjectID(), eventID );
        // The setting comes from the project, unlike constructApprovalRecipientList, which reads
        // the document version's settings.
        if( notifyOnEvent == -1 )
        {
            _logger.log( Level.FINE, "EventHandlerBean:constructInitialRecipientList no one should be notified" );
            return resultingList;
        }
        boolean managerNotification = eventRecipientMgr.isNotifyProjectManager( notifyOnEvent );
        boolean membersNotification = eventRecipientMgr.isNotifyMembers( notifyOnEvent );
        boolean involvedPeopleNotification = eventRecipientMgr.isNotifyInvolvedPeople( notifyOnEvent );
        if( !managerNotification && !membersNotification && !involvedPeopleNotification )
        {
            _logger.log( Level.FINE, "EventHandlerBean:constructInitialRecipientList neither managers nor members nor involved people should receive a notification" );
            return resultingList;
        }

        // The callbacks write into the same resulting list, so their additions are combined in one
        // send.
        if( membersNotification )
        {
            memberCallBack.addMembers( eventRecipientMgr, resultingList );
        }
        if( managerNotification )
        {
            eventRecipientMgr.addPMToRecipientList( project.getObjectID(), resultingList );
        }
        if( involvedPeopleNotification )
        {
            involvedPeopleCallback.addInvolvedPeople( eventRecipientMgr, resultingList );
        }
        return resultingList;
    }

    /**
     * Builds recipients from the document version's effective approval notifications for eventID.
     * The project for the manager lookup is derived from the version, while the callers decide who
     * counts as members and involved people.
     */
    private RecipientList constructApprovalRecipientList( AppContext ctx, Operator operator, String docVersionID, String eventID, String stageID,
            InvolvedPeopleCallBack involvedPeopleCallBack, MembersCallBack membersCallBack ) throws SQLException, Exception
    {
        _logger.log( Level.FINE, "EventHandlerBean:constructApprovalRecipientList > Getting the list of users to be notified " + docVersionID );

        // operator may be null; onApprovalStoppedEvent passes null here.
        EventRecipientMgr eventRecipientMgr = new EventRecipientMgr( ctx, operator );
        RecipientList recipientList = new RecipientList();

        ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
        Properties props = complexApprovalRuleDB.getEffectiveNotifications( ctx, null, null, null, docVersionID );
        int isNotify = -1;
        // Values are stored as Integer under the event ID; a missing key keeps -1.
        if( props != null && props.containsKey( eventID ) )
            isNotify = (Integer)props.get( eventID );

        // -1 returns the empty list before the flags are read.
        if( isNotify == -1 )
            return recipientList;

        boolean doNotifyManager = eventRecipientMgr.isNotifyProjectManager( isNotify );
        boolean doNotifyInvolvedPeople = eventRecipientMgr.isNotifyInvolvedPeople( isNotify );
        boolean doNotifyMembers = eventRecipientMgr.isNotifyMembers( isNotify );
        if( !doNotifyManager && !doNotifyInvolvedPeople && !doNotifyMembers )
        {
            String logMessage = "EventHandlerBean:constructApprovalRecipientList" + eventID + "on document version " + docVersionID;
            if( StringUtils.checkForValue( stageID ) )
                logMessage += " and stage " + stageID;
            logMessage += "> No one to notify";
            _logger.log( Level.INFO, logMessage );
            return recipientList;
        }
        // Resolved only after the flags pass, so versions without any recipient group skip this
        // lookup.
        Properties properties = ApprovalUtility.resolveProjectFolderDocument( ctx, null, null, null, docVersionID );
        String projectID = (String)properties.get( "projectID" );

        if( doNotifyMembers )
        {
            membersCallBack.addMembers( eventRecipientMgr, recipientList );
        }
        if( doNotifyManager )
        {
            eventRecipientMgr.addPMToRecipientList( projectID, recipientList );
        }
        if( doNotifyInvolvedPeople )
        {
            involvedPeopleCallBack.addInvolvedPeople( eventRecipientMgr, recipientList );
        }
        return recipientList;
    }

    /**
     * Shared by the four document and next-version approval-setup callbacks; a null or non-ID
     * docVersionID makes it use the document's latest version.
     */
    private void sendDocumentApprovalSetupChangedMail( Operator operator, final String projectID, final String documentID, final String docVersionID,
            final String eventID )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            _logger.log( Level.FINE, "EventHandlerBean:onDocumentApprovalSetupChangedEvent for project " + projectID + " for document version: " + docVersionID );

            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();
            projectDB.load( ctx, projectID, project );

            String tmpDocVersionID = docVersionID;
            // Next-version callbacks pass null here, so their mail concerns the latest existing
            // version.
            if( !IdGenerator.isIDFormat( tmpDocVersionID ) )
            {
                //get the latest DocVersionID
                DocVersion docVersion = new DocVersion();
                new DocumentDB().loadLatestVersion( ctx, documentID, docVersion );
                tmpDocVersionID = docVersion.getObjectID();
            }
            final String finalDocVersionID = tmpDocVersionID;
            //construct the recipient list
            RecipientList recipientListContainer = constructApprovalRecipientList( ctx, operator, finalDocVersionID, eventID, null, new InvolvedPeopleCallBack()
            {
                @Override
                public void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addApprovalMasterUsersToRecipientList( finalDocVersionID, projectID, recipientList );
                }
            }, new MembersCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addPermittedMembersToRecipientList( project.getObjectID(), finalDocVersionID, recipientList );
                }
            } );

            if( !recipientListContainer.isEmpty() )
            {
                ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
                // The view supplies both the document and the version for the properties.
                DocVersionView docVersionView = projDocMgrDB.loadProjectDocVersionViewById( ctx, finalDocVersionID );
                //prepare the notification props
                EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                // The properties come from the approval builder, while the mail type marks a setup
                // change.
                NotificationProperties properties = projectEventPropsMgr.getApprovalNotificationProperties( operator, project, docVersionView.getDoc(),
                        docVersionView.getDocVersion() );
                //send the notification
                sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, properties, DOCUMENT_APPROVAL_SETUP_CHANGED );
            }
            else
            {
                _logger.log( Level.FINE, "EventHandlerBean:onDocumentApprovalSetupChangedEvent No recipients were found for project:" + projectID );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentApprovalSetupChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentApprovalSetupChangedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentApprovalSetupChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * The changed rule supplies the document and version IDs.
     */
    @Override
    public void onDocumentApprovalSetupChangedEvent( DocumentApprovalSetupChangedEvent event )
    {
        final ComplexApprovalRule rule = event.getNewRule();
        sendDocumentApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), rule.documentID(), rule.docVersionID(), event.getEventId() );
    }

    /**
     * The cleared variant reads the IDs from the event, since no new rule exists.
     */
    @Override
    public void onDocumentApprovalSetupClearedEvent( DocumentApprovalSetupClearedEvent event )
    {
        sendDocumentApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), event.getDocumentID(), event.getDocVersionId(), event.getEventId() );
    }

    /**
     * Next-version rules pass no version ID, so the latest version is used.
     */
    @Override
    public void onNextVersionApprovalSetupChangedEvent( NextVersionApprovalSetupChangedEvent event )
    {
        final ComplexApprovalRule rule = event.getNewRule();
        sendDocumentApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), rule.documentID(), null, event.getEventId() );
    }

    /**
     * Cleared next-version setups also pass no version ID.
     */
    @Override
    public void onNextVersionApprovalSetupClearedEvent( NextVersionApprovalSetupClearedEvent event )
    {
        sendDocumentApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), event.getDocumentID(), null, event.getEventId() );
    }

    /**
     * Notifies folder members and the manager, with no involved people, about a changed or cleared
     * folder approval setup, and loads the folder for the mail.
     */
    private void sendFolderApprovalSetupChangedMail( final Operator operator, final String projectID, final String folderID, final String eventID )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            _logger.log( Level.FINE, "EventHandlerBean:onFolderApprovalSetupChangedEvent for project " + projectID + " for folder: " + projectID );
            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();
            projectDB.load( ctx, projectID, project );
            //construct the recipient list
            RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, eventID, new MembersCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addMembersToRecipientList( projectID, folderID, recipientList );
                }
            } );

            // The folder is loaded only when someone will be notified.
            if( !recipientListContainer.isEmpty() )
            {
                FolderDB folderDB = new FolderDB();
                Folder folder = new Folder();
                folderDB.load( ctx, folderID, folder );
                //prepare the notification props
                EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                ProjectNotificationProperties properties = projectEventPropsMgr.getProjectNotificationProperties( projectID, null, null, null, null );
                // The folder goes in as the old folder, next to the flag for a folder
                // approval-setup change.
                properties.setFolderApprovalSetupModified( true );
                properties.setOldFolder( folder );
                //send the notification
                sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, properties, FOLDER_APPROVAL_SETUP_CHANGED );
            }
            else
            {
                _logger.log( Level.FINE, "EventHandlerBean:onFolderApprovalSetupChangedEvent No recipients were found for project:" + projectID );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onFolderApprovalSetupChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onFolderApprovalSetupChangedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onFolderApprovalSetupChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    public void onFolderApprovalSetupChangedEvent( FolderApprovalSetupChangedEvent event )
    {
        sendFolderApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), event.getNewRule().folderID(), event.getEventId() );
    }

    @Override
    public void onFolderApprovalSetupClearedEvent( FolderApprovalSetupClearedEvent event )
    {
        sendFolderApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), event.getFolderID(), event.getEventId() );
    }

    /**
     * Project-wide variant: all project members and the manager, flagged as a project
     * approval-setup change.
     */
    private void sendProjectApprovalSetupChangedMail( final Operator operator, final String projectID, final String eventID )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            _logger.log( Level.FINE, "EventHandlerBean:onProjectApprovalSetupChangedEvent for project " + projectID );
            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();
            projectDB.load( ctx, projectID, project );
            //construct the recipient list
            RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, eventID, new MembersCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addMembersToRecipientList( projectID, recipientList );
                }
            } );

            // Skips property building when the list is empty, logging that nobody was found.
            if( !recipientListContainer.isEmpty() )
            {
                //prepare the notification props
                EventPropertiesMgr projectEventPropsMgr = new EventPropertiesMgr( ctx, operator );
                ProjectNotificationProperties properties = projectEventPropsMgr.getProjectNotificationProperties( projectID, null, null, null, null );
                // The flag is the only change-specific data; no old or new setup is passed.
                properties.setProjectApprovalSetupModified( true );
                //send the notification
                sendEventNotificationImpl( projectEventPropsMgr, recipientListContainer, properties, PROJECT_APPROVAL_SETUP_CHANGED );
            }
            else
            {
                _logger.log( Level.FINE, "EventHandlerBean:onProjectApprovalSetupChangedEvent No recipients were found for project:" + projectID );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectApprovalSetupChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectApprovalSetupChangedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectApprovalSetupChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Changed and cleared setups share one method and read the bus event's ID.
     */
    @Override
    public void onProjectApprovalSetupChangedEvent( ProjectApprovalSetupChangedEvent event )
    {
        sendProjectApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), event.getEventId() );
    }

    @Override
    public void onProjectApprovalSetupClearedEvent( ProjectApprovalSetupClearedEvent event )
    {
        sendProjectApprovalSetupChangedMail( event.getOperator(), event.getProjectId(), event.getEventId() );
    }

    /**
     * Notifies about documents linked to or unlinked from a task under one fixed event ID;
     * isUnlink tells the two apart, and the task assignee counts as involved people.
     */
    private void sendMailOnTaskDocumentChanged( final Operator operator, final ProjectWcTask task, List<DocVersionView> documentsList, boolean isUnlink )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            final String projectID = task.getProjectID();
            _logger.log( Level.FINE, "EventHandlerBean:sendMailOnTaskDocumentChanged for project " + projectID + " for task: " + task.getName() );

            Project project = new Project();
            new ProjectDB().load( ctx, projectID, project );
            //construct the recipient list
            RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, "00001_0000000066", new InvolvedPeopleCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addTaskAssigneeToRecipientList( task, recipientList );
                }
            }, new MembersCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addMembersToRecipientList( projectID, recipientList );
                }
            } );

            // Properties are built only for a non-empty list, so an unconfigured project costs no
            // property lookups.
            if( !recipientListContainer.isEmpty() )
            {
                EventPropertiesMgr eventPropsMgr = new EventPropertiesMgr( ctx, operator );
                // This overload also receives the project that was already loaded.
                TaskNotificationProperties taskProperties = eventPropsMgr.getTaskNotificationProperties( task, project );
                taskProperties.setChangedDocumentList( documentsList );
                // The same list of documents serves both cases; only this flag differs.
                taskProperties.setIsUnlink( isUnlink );
                sendEventNotificationImpl( eventPropsMgr, recipientListContainer, taskProperties, TASK_DOCUMENT_CHANGED );
            }
            else
            {
                _logger.log( Level.FINE, "EventHandlerBean:sendMailOnTaskDocumentChanged No recipients were found for project:" + projectID );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:sendMailOnTaskDocumentChanged", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:sendMailOnTaskDocumentChanged", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:sendMailOnTaskDocumentChanged", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Linking passes isUnlink false; the unlink callback below passes true.
     */
    @Override
    public void onTaskDocumentLinkedEvent( TaskDocumentLinkedEvent event )
    {
        sendMailOnTaskDocumentChanged( event.getOperator(), event.getTask(), event.getDocuments(), false );
    }

    @Override
    public void onTaskDocumentUnlinkedEvent( TaskDocumentUnlinkedEvent event )
    {
        sendMailOnTaskDocumentChanged( event.getOperator(), event.getTask(), event.getDocuments(), true );
    }

    /**
     * Sends one mail per project of the event about characteristics added to or removed from one
     * document.
     */
    @Override
    public void onDocumentCharacteristicsChangedEvent( DocumentCharacteristicsChangedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // Each project is handled independently, so one project's missing setting does not
            // stop the others.
            for( Project project : event.getProjects() )
            {
                final String projectID = project.getObjectID();
                _logger.log( Level.FINE, "EventHandlerBean:onDocumentCharacteristicsChangedEvent for project " + projectID + " for document version: "
                        + event.getDocument().getObjectID() );

                //construct the recipient list
                RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, "00001_0000000029",
                    new MembersCallBack()
                    {
                        @SuppressWarnings( "synthetic-access" )
                        @Override
                        public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                        {
                            eventRecipientMgr.addMembersToRecipientList( projectID, recipientList );
                        }
                    }
                );

                if( !recipientListContainer.isEmpty() )
                {
                    EventPropertiesMgr eventPropsMgr = new EventPropertiesMgr( ctx, event.getOperator() );
                    //set Document into View object
                    DocVersionView docVersionView = new DocVersionView();
                    // Only the document is set on the view; no version is attached.
                    docVersionView.setDoc( event.getDocument() );
                    ProjectNotificationProperties properties = eventPropsMgr.getProjectNotificationProperties( projectID, null, null, docVersionView, null );

                    // Diffs the old and new characteristic lists: left holds the added ones, right
                    // the removed ones.
                    Pair<List<Characteristic>, List<Characteristic>> characteristics = new CharacteristicHistoryUtil( ctx )
                            .getAddedAndRemovedCharacteristics( event.getOldCharacteristics(), event.getNewCharacteristics() );
                    properties.setAddedChars( characteristics.getLeft() );
                    properties.setRemovedChars( characteristics.getRight() );

                    sendEventNotificationImpl( eventPropsMgr, recipientListContainer, properties, EventType.DOCUMENT_CHARACTERISTICS_CHANGED );
                }
                else
                {
                    _logger.log( Level.FINE, "EventHandlerBean:onDocumentCharacteristicsChangedEvent No recipients were found for project:" + projectID );
                }
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentCharacteristicsChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentCharacteristicsChangedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onDocumentCharacteristicsChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Uses the project object carried by the event instead of loading it.
     */
    @Override
    public void onProjectCharacteristicsChangedEvent( ProjectCharacteristicsChangedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            final String projectID = event.getProjectId();
            _logger.log( Level.FINE, "EventHandlerBean:onProjectCharacteristicsChangedEvent for project " + projectID );

            // Template and inactive checks inside the builder apply to this passed project only if
            // it reports itself loaded.
            Project project = event.getProject();
            //construct the recipient list
            RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, "00001_0000000027", new MembersCallBack()
            {
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addMembersToRecipientList( projectID, recipientList );
                }
            } );

            if( !recipientListContainer.isEmpty() )
            {
                EventPropertiesMgr eventPropsMgr = new EventPropertiesMgr( ctx, event.getOperator() );
                //construct notification properties
                ProjectNotificationProperties properties = eventPropsMgr.getProjectNotificationProperties( projectID, null, null, null, null );

                Pair<List<Characteristic>, List<Characteristic>> characteristics = new CharacteristicHistoryUtil( ctx )
                        .getAddedAndRemovedCharacteristics( event.getOldCharacteristics(), event.getNewCharacteristics() );
                properties.setAddedChars( characteristics.getLeft() );
                properties.setRemovedChars( characteristics.getRight() );

                sendEventNotificationImpl( eventPropsMgr, recipientListContainer, properties, EventType.PROJECT_CHARACTERISTICS_CHANGED );
            }
            else
            {
                _logger.log( Level.FINE, "EventHandlerBean:onProjectCharacteristicsChangedEvent No recipients were found for project:" + projectID );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectCharacteristicsChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectCharacteristicsChangedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onProjectCharacteristicsChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Notifies about a changed checklist item of a task, loading the item's checklist definition
     * by its checklist ID for the mail.
     */
    @Override
    public void onTaskChecklistChangedEvent( TaskChecklistChangedEvent event )
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            final ProjectWcTask task = event.getTask();
            final String projectID = event.getProjectId();
            _logger.log( Level.FINE, "EventHandlerBean:onTaskChecklistChangedEvent for project " + projectID + " for task: " + task.getName() );

            Project project = new Project();
            new ProjectDB().load( ctx, projectID, project );
            //construct the recipient list
            RecipientList recipientListContainer = constructIntialRecipientList( ctx, project, "00001_0000000067", new InvolvedPeopleCallBack()
            {
                @Override
                public void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addTaskAssigneeToRecipientList( task, recipientList );
                }
            }, new MembersCallBack()
            {
                @SuppressWarnings( "synthetic-access" )
                @Override
                public void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList recipientList ) throws SQLException, Exception
                {
                    eventRecipientMgr.addMembersToRecipientList( projectID, recipientList );
                }
            } );

            if( !recipientListContainer.isEmpty() )
            {
                EventPropertiesMgr eventPropsMgr = new EventPropertiesMgr( ctx, event.getOperator() );
                TaskNotificationProperties taskProperties = eventPropsMgr.getTaskNotificationProperties( task, project );

                WcTaskTypeChecklistItem checklistItem = new WcTaskTypeChecklistItem();
                // The event's item and its loaded definition both go into the properties.
                new WcTaskTypeChecklistItemDB().load( ctx, event.getChecklistItem().getChecklistID(), checklistItem );
                taskProperties.setChangedChecklistItem( event.getChecklistItem(), checklistItem );
                sendEventNotificationImpl( eventPropsMgr, recipientListContainer, taskProperties, TASK_CHECKLIST_CHANGED );
            }
            else
            {
                _logger.log( Level.FINE, "EventHandlerBean:onTaskChecklistChangedEvent No recipients were found for project:" + projectID );
            }
        }
        catch( SQLException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onTaskChecklistChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
        }
        catch( WebCenterRemoteException e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onTaskChecklistChangedEvent", e );
            throw e;
        }
        catch( Exception e )
        {
            _logger.log( Level.SEVERE, "EventHandlerBean:onTaskChecklistChangedEvent", e );
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }


    /**
     * Runs MailTransformer on one fixed XML file and XSL stylesheet and prints the text, or only
     * the exception message on failure; it needs no container or database.
     */
    public static void main( String[] args )
    {
        String xmlFile = "c:\\temp\\test.xml";
        String xslFile =
                "D:\\Esko\\Artios\\WebCenter\\ApplicationServer\\EmailNotifications\\custom" + "\\approval\\cycle_started_subject_list.xsl";

        Source messageBodyXMLSource = new StreamSource( new File( xmlFile ) );

        try
        {
            String body = MailTransformer.transformSource( xslFile, messageBodyXMLSource );
            System.out.println( body );
        }
        catch( Exception e )
        {
            System.out.println( e.getMessage() );
        }
    }

    /**
     * Lets each caller choose who counts as members, while the shared builders decide from the
     * event setting whether members are notified at all.
     */
    private interface MembersCallBack
    {
        void addMembers( EventRecipientMgr eventRecipientMgr, RecipientList list ) throws SQLException, Exception;
    }

    /**
     * Same for involved people; an empty implementation gives the event no involved people.
     */
    private interface InvolvedPeopleCallBack
    {
        void addInvolvedPeople( EventRecipientMgr eventRecipientMgr, RecipientList list ) throws SQLException, Exception;
    }

}
