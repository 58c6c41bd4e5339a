/*
 * Contract for notifying users of task, project, approval, BOM, rule, script, delegation, password
 * and discussion events. In the session-keyed group, the add methods build up a RecipientList, two
 * getters build notification properties for a task or a project, and sendEventNotification takes
 * both with an event type. The Notify group instead takes an AppContext, usually an Operator, and
 * the objects involved, often the task both before and after a change. Many of them declare both
 * SQLException and Exception.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.delegation.SavedDelegations;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionPermissionManager;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface EventHandler {
	public static final String JNDI_NAME = "webcenter/ejb/EventHandler";
	
	/**
	 * Each add method returns a RecipientList, so the list returned by one can be passed as the
	 * recipients argument of the next before it reaches sendEventNotification.
	 */
	public RecipientList addPermittedMembersToRecipientList(String sessionKey, String projectId, String permission, RecipientList recipients)throws WebCenterRemoteException;
	public RecipientList addPMToRecipientList(String sessionKey, String projectId, RecipientList recipients)throws WebCenterRemoteException;
	public RecipientList addMembersToRecipientList(String sessionKey, String projectId, RecipientList recipients)throws WebCenterRemoteException;
	public RecipientList addTaskAssigneeToRecipientList(String sessionKey, String taskId, RecipientList recipients)throws WebCenterRemoteException;
	/**
	 * Unlike the project- and task-based adders, this one takes explicit user and group ID vectors
	 * and no project or task ID.
	 */
	public RecipientList addInvitedMembersToRecipientList(String sessionKey, Vector<String> invitedUsers, Vector<String> invitedGroup, RecipientList recipients)throws WebCenterRemoteException;
	public TaskNotificationProperties getTaskNotificationProperties(String sessionKey, String taskId)throws WebCenterRemoteException;
	/**
	 * Takes the same invited user and group vectors as addInvitedMembersToRecipientList, plus a
	 * document version view and a BOM.
	 */
	public ProjectNotificationProperties getProjectNotificationProperties(String sessionKey, String projectId,
			Vector<String> invitedUsers, Vector<String> invitedGroup, DocVersionView dvv, ProjectDocBOM pd) throws WebCenterRemoteException;
	/**
	 * Declares no checked exception, unlike every other session-keyed method here.
	 */
	public void sendEventNotification(String sessionKey, RecipientList recipients, NotificationProperties props, NotificationTypes.EventType eventType);

	/**
	 * In the task-change methods, originalTask and updatedTask give the task's state before and
	 * after the change.
	 */
	public void NotifyOnTaskStarted(AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask) throws SQLException, Exception;
	public void NotifyOnTaskCompleted(AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask) throws SQLException, Exception;
	public void NotifyOnWFCanceled(AppContext ctx, Operator operator, ProjectWcTask task) throws SQLException, Exception;
	public void NotifyOnTaskStatusChange(AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask) throws SQLException, Exception;
	public void NotifyOnTaskInfoChange(AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask) throws SQLException, Exception;
	/**
	 * Only the updated task is passed here; its earlier predecessors come as a separate vector.
	 */
	public void NotifyOnTaskPredecessorsChange(AppContext ctx, Operator operator, ProjectWcTask updatedTask, Vector<ProjectWcTask> originalPredecessorsList) throws SQLException, Exception;
	/**
	 * Besides both task states, takes a String-to-String map of changed specifications.
	 */
	public void NotifyOnTaskSpecificationChange(AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask, Map<String, String> changedTaskSpecsByID) throws SQLException, Exception;
	public void NotifyOnTaskDeleted(AppContext ctx, Operator operator, ProjectWcTask task) throws SQLException, Exception;
	public void NotifyOnAssigningTask(AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask) throws SQLException, Exception;
	public void NotifyOnTaskDateChange(AppContext ctx, Operator operator, ProjectWcTask originalTask, ProjectWcTask updatedTask) throws SQLException, Exception;
	public void NotifyOnTaskCreation(AppContext ctx, Operator operator, ProjectWcTask task) throws SQLException, Exception;
	/**
	 * The approval, role-assignment and replacement-approver methods take a hostURL or explicit
	 * invited ID vectors instead of a RecipientList.
	 */
	public void NotifyOnApprovalEvents(AppContext ctx, Operator operator, ApprovalEventProperties notificationEvents, ApprovalStatus sourceEvent, String hostURL) throws SQLException, Exception;
	public void explicitNotifyNewRoleAssigneesOnApprovalStartedForRole(AppContext ctx, Operator operator, String hostURL, Project sourceProject, String roleGroupID, Vector<String> invitedUserIDs, Vector<String> invitedGroupExtIDs) throws SQLException, Exception;
	/**
	 * Takes a userIdentity string ahead of the Operator, and a target document version ID with
	 * user IDs but no group IDs.
	 */
	public void explicitNotifyNewReplacementApproverOfOngoingCycle(AppContext ctx, String userIdentity, Operator operator, Project sourceProject, String targetDocumentVersionID, Vector<String> invitedUserIDs) throws SQLException, Exception;
	public void NotifyOnProjectMembersInvited(AppContext ctx, Operator operator, String projectID, Vector<String> userIDs, Vector<String> groupIDs) throws SQLException, Exception;
	/**
	 * The due-date and status variants identify the project by ID and declare only Exception.
	 */
	public void NotifyOnProjectDueDateChange(AppContext ctx, Operator operator, String projectID) throws Exception;
	public void NotifyOnProjectStatusChange(AppContext ctx, Operator operator, String projectID) throws Exception;
	public void NotifyOnBOMChanged(AppContext ctx, Operator operator, ProjectDocBOM projectDocBOM, NotificationTypes.BOMEventType bomEventType) throws SQLException, Exception;
	/**
	 * Rule and script notifications take no Operator; the rule variant also carries the list of
	 * action errors.
	 */
	public void notifyOnRuleExecuted(AppContext ctx, String projectId, Rule rule, List<IActionError> errors) throws Exception;
	public void notifyOnJavaScriptExecuted(AppContext ctx, String projectId, JavaScriptScript script) throws Exception;
	public void notifyOnProgramManagementLinkChanged(AppContext ctx, Project project, Operator operator, boolean isParent, Project newLinked, boolean isDeleted) throws Exception;
	/**
	 * These two return a boolean, unlike the void notifiers around them.
	 */
	public boolean NotifyOnUserResetPassword(AppContext ctx, User user, String password) throws SQLException, Exception;
	public boolean NotifyOnDelegationsChanged(AppContext ctx, Operator operator, String delegatorId, SavedDelegations savedDelegations) throws SQLException, Exception;
	/**
	 * Takes explicit participants and watcher user IDs in addition to the thread, its message and
	 * the permission manager.
	 */
	public void notifyOnDiscussionEvent(AppContext ctx, DiscussionPermissionManager perm, DiscussionThread thread, DiscussionThreadMessage message, Operator operator, String discussionEventID, List<DiscussionParticipant> explicitParticipants, Collection<String> explicitWatcherUserIDs) throws SQLException, Exception;
	/**
	 * IllegalArgumentException is unchecked, so listing it informs callers but forces no handling.
	 */
	public void explicitlyNotifyOnDiscussionNewParticipantsAdded(AppContext ctx, DiscussionThread thread, DiscussionPermissionManager perm, List<DiscussionParticipant> newParticipants, Operator operator) throws SQLException, IllegalArgumentException, Exception;
	

}
