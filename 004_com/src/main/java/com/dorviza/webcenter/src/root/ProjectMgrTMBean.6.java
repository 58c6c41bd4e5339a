package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class ProjectMgrTMBean
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {
	protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

	@EJB
	private EventHandlerBean eventHandlerBean = null;

	@EJB
	private ProjectWcTaskMgr projWcTaskMgr;

	@EJB
	private IndexModifierBean indexModifier;

	@EJB
	private WFEngineBean wfEngineBean;

	@EJB
	private EventBusBean eventBusBean;
	
	/**
	 * Returns true when at least one member record was uninvited. Callers must use the return
	 * value, because Java passes the boolean by value and setting it here does not change the
	 * caller's variable. The compile step clears removedGroupIDs and removedUserIDs before filling
	 * them. It must therefore run before the directly passed IDs are appended, or those IDs would
	 * be wiped.
	 */
	private boolean getRemovedMembersFromInput(final String projectID,
		Vector<String> userIDList,
		Vector<String> groupIDList,
		Vector<ProjectUserMemberView> userMemberList,
		Vector<ProjectGroupMemberView> groupMemberList,
		final AppContext ctx,boolean wasMemberUninvited,Vector<String> removedGroupIDs, Vector<String> removedProjGroupMemberIDs,
		Vector<String> removedUserIDs, Vector<String> removedProjUserMemberIDs, final boolean uninvite
	) throws SQLException, Exception {

	if (!VectorUtils.isEmptyOrNull(groupMemberList)) {
		//Go through the GroupMemberlist and compile the information into
		//the lists of compiledGroups and leftProjGroupMemberIDs
		compileGroupsFromProjectGroupMembers(ctx, projectID, groupMemberList, removedGroupIDs, removedProjGroupMemberIDs);

		//Uninvite project group members list.
		if (uninvite) {
			// Only the partial member records from leftProjGroupMemberIDs are uninvited here.
			// Whole groups are returned in removedGroupIDs for the caller to handle.
			Vector<String> uninvitedProjGroupMemberIDs =
				_projectMgrDB.uninviteProjGroupMemberListFromProject(ctx, removedProjGroupMemberIDs);
			if (!VectorUtils.isEmptyOrNull(uninvitedProjGroupMemberIDs)) {
				wasMemberUninvited = true;
			}
		}
	}

	if (!VectorUtils.isEmptyOrNull(groupIDList)) {
		//Group IDs passed directly, added if not yet present
		for (String groupID : groupIDList) {
			// Keeps removedGroupIDs free of duplicates when an ID arrives both from the member
			// list and directly.
			if (!removedGroupIDs.contains(groupID)) {
				removedGroupIDs.add(groupID);
			}
		}
	}

	if (!VectorUtils.isEmptyOrNull(userMemberList)) {
		//Go through the UserMemberList and compile the information into
		//the lists of compiledUsers and leftProjUserMemberIDs
		compileUsersFromProjectUserMembers(ctx, projectID, userMemberList, removedUserIDs, removedProjUserMemberIDs);

		//Uninvite project user members list.
		if (uninvite) {
			Vector<String> uninvitedProjUserMemberIDs =
				_projectMgrDB.uninviteProjUserMemberListFromProject(ctx, removedProjUserMemberIDs);
			if (!VectorUtils.isEmptyOrNull(uninvitedProjUserMemberIDs)) {
				wasMemberUninvited = true;
			}
		}
	}

	if (!VectorUtils.isEmptyOrNull(userIDList)) {
		//User IDs passed directly, added if not yet present
		for (String userID : userIDList) {
			if (!removedUserIDs.contains(userID)) {
				removedUserIDs.add(userID);
			}
		}
	}
	
	return wasMemberUninvited;
	
}
	
	/**
	 * Users already in removedUserIDs are not added again, so groupUsersToBeUninvited holds only
	 * users reached through groups. The list keeps each user once.
	 */
	private void getUninvitedGroupMembers(final String projectID, final boolean isTemplateContext, final AppContext ctx, GroupDB groupDB, ProjectGroupMemberMgrDB groupMemberMgrDB, Vector<String> pmUserIDList, Vector<String> removedGroupIDs, Vector<String> removedUserIDs, Vector<String> groupUsersToBeUninvited, HashMap<String, String> replacementMap ) throws SQLException, Exception {
		//Reconfirm which group members should be uninvited
		for (String groupID: removedGroupIDs) {
			Vector<UserInGroup> userInGroupList = new Vector<UserInGroup>();
			groupDB.loadUserList(ctx, groupID, userInGroupList, null, true);

			for (UserInGroup userInGroup: userInGroupList) {
				String userID = userInGroup.getUserID();
				//Skip project managers of the project unless in template context
				if (pmUserIDList.contains(userID) && (! isTemplateContext)) {
					continue;
				}
				Vector<String> groupIDsUserIsInvitedBy =
					groupMemberMgrDB.getProjectIndirectGroupMembersByUserId(ctx, projectID, userID);

				// A user is uninvited only when every group that indirectly invites them is being
				// removed. For example, a user invited through groups A and B stays if only A is
				// removed, and goes if both A and B are removed. A user with no inviting groups is
				// never picked here.
				if ((groupIDsUserIsInvitedBy.size() > 0) && (removedGroupIDs.containsAll(groupIDsUserIsInvitedBy))) {
					if ((! groupUsersToBeUninvited.contains(userID)) && (! removedUserIDs.contains(userID))) {
						groupUsersToBeUninvited.add(userID);
					}

					//A user from the group will need to be uninvited
					//Get a user replacement if possible
					if ((replacementMap != null) && (! replacementMap.containsKey("U"+userID)) && (replacementMap.containsKey("G"+groupID))) {
						replacementMap.put("U"+userID, replacementMap.get("G"+groupID));
					}
				}
			}
		}
	}
	
	/**
	 * Completed tasks are skipped unless reassignCompletedTasks is set. If the restriction check
	 * throws, the loop stops, and tasks handled earlier in the loop have already been updated.
	 */
	private void reassignWcTasksToNewOwner(AppContext ctx, Operator operator, ProjectWcTaskMgrDB taskMgrDB, ProjectWcTaskDB taskDB, Vector<ProjectWcTaskView> taskViews, String sourceOwnerID, String newOwnerID, boolean isNewOwnerGroup, boolean reassignCompletedTasks) throws SQLException, Exception {
		//Nothing to do here
		if (taskViews == null) {
			return;
		}
		 
		for (ProjectWcTaskView curTaskView : taskViews) {
			if (!reassignCompletedTasks && curTaskView.isTaskComplete()) {
				continue;
			}
			
			//Check task reassignment restrictions
			projWcTaskMgr.checkMainAssigneeRestrictions( ctx, curTaskView.getProjTask(), curTaskView.getTaskType(), sourceOwnerID);
			
			//Change the project task's owner
			ProjectWcTask updatedTask = new ProjectWcTask();
			updatedTask = taskMgrDB.changeTaskAssignee( curTaskView, newOwnerID, isNewOwnerGroup);
			taskDB.update(ctx, updatedTask);
			
			// A workflow engine failure is only logged. The database update of the task stands.
			try {
				wfEngineBean.updateSubTaskOwnerChange(curTaskView, updatedTask);
			} catch (Exception e) {
				_logger.log( Level.WARNING, "Workflow Engine update subtask owner change failed", e);
			}
			
			//Make changes to the WC task view object
			curTaskView.setTaskOwner(new ProjectWCTaskOwner());
			curTaskView.setOwner(newOwnerID, isNewOwnerGroup);

			//Notify new owner
			
			if (eventHandlerBean != null) {
				eventHandlerBean.NotifyOnAssigningTask(ctx,
					operator, curTaskView, updatedTask);
			}
		}
	}
	
	/**
	 * A passed group counts as complete when it has the same number of member records as the
	 * project holds for that group. For example, with 3 in the project and 3 passed, the group ID
	 * goes to compiledGroupIDs. With 2 passed, those 2 member IDs go to leftProjGroupMemberIDs
	 * instead. Hashtable key order is unspecified, so the output order is not stable.
	 */
	private void compileGroupsFromProjectGroupMembers(AppContext ctx, String projectID,
		Vector<ProjectGroupMemberView> groupMemberList, Vector<String> compiledGroupIDs, Vector<String> leftProjGroupMemberIDs)
		throws SQLException, Exception {

	compiledGroupIDs.clear();
	leftProjGroupMemberIDs.clear();

	//Get complete project group member IDs of every group
	ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
	Vector<ProjectGroupMemberView> allGroupMembers = new Vector<ProjectGroupMemberView>();
	groupMemberMgrDB.getProjectGroupMembersWithRoles(ctx, projectID, allGroupMembers, null, true);
	Hashtable<String, Vector<String>> allMemberIDsByGroupIDs =
		ProjectGroupMemberView.createMemberIDsByGroupIDsStructure(allGroupMembers);

	//All groups IDs and their member IDs from the input passed to this method
	//i.e. groupMemberList
	Hashtable<String, Vector<String>> passedMemberIDsByGroupIDs =
		ProjectGroupMemberView.createMemberIDsByGroupIDsStructure(groupMemberList);

	//Loop through each group present in the parameter retrieved group list (groupMemberList)
	//and compare the group's member count with its count in the list (allMemberIDsByGroupIDs)
	//obtained via the database. If the two are the same we have a complete group otherwise the group
	//members will make up part of the left project group members list (leftProjGroupMemberIDs)
	Enumeration<String> passedGroupIDs = passedMemberIDsByGroupIDs.keys();
	while (passedGroupIDs.hasMoreElements()) {
		String groupID = passedGroupIDs.nextElement();
		Vector<String> fromAll = allMemberIDsByGroupIDs.get(groupID);
		Vector<String> fromPassed = passedMemberIDsByGroupIDs.get(groupID);

		if ((fromPassed != null) && (fromPassed.size() > 0)) {
			//Check if the number of group members in passed list (fromPassed)
			//is the same as the number of group members in complete list
			if (fromAll.size() == fromPassed.size()) {
				compiledGroupIDs.add(groupID);
			} else {
				if (fromPassed.size() > 0) {
					//Add the group members from 'leftout' group
					leftProjGroupMemberIDs.addAll(fromPassed);
				}
			}
			continue;
		}
	}
}

/**
 * Uses the same count rule per user as compileGroupsFromProjectGroupMembers. A user whose passed
 * member records match all of that user's records in the project is compiled; otherwise the passed
 * record IDs are listed individually.
 */
private void compileUsersFromProjectUserMembers(AppContext ctx, String projectID,
		Vector<ProjectUserMemberView> userMemberList, Vector<String> compiledUserIDs, Vector<String> leftProjUserMemberIDs)
		throws SQLException, Exception {

	compiledUserIDs.clear();
	leftProjUserMemberIDs.clear();

	//Get complete project user member IDs for each user
	ProjectUserMemberMgrDB userMemberMgrDB = new ProjectUserMemberMgrDB();
	Vector<ProjectUserMemberView> allUserMembers = new Vector<ProjectUserMemberView>();
	userMemberMgrDB.getProjectUserMemberViews(ctx, projectID, allUserMembers, null, false);
	Hashtable<String, Vector<String>> allMemberIDsByUserIDs =
		ProjectUserMemberView.createMemberIDsByUserIDsStructure(allUserMembers);

	//All users IDs and their member IDs from the input passed to this method
	//i.e. userMemberList
	Hashtable<String, Vector<String>> passedMemberIDsByUserIDs =
		ProjectUserMemberView.createMemberIDsByUserIDsStructure(userMemberList);

	//Loop through each user present in the parameter retrieved user list (userMemberList)
	//and compare the user's member count with its count in the list (allMemberIDsByUserIDs)
	//obtained via the database. If the two are the same we have a complete user otherwise
	//user members will make up part of the left project user members list (leftProjUserMemberIDs)
	Enumeration<String> passedUserIDs = passedMemberIDsByUserIDs.keys();
	while (passedUserIDs.hasMoreElements()) {
		String userID = passedUserIDs.nextElement();
		Vector<String> fromAll = allMemberIDsByUserIDs.get(userID);
		Vector<String> fromRemoved = passedMemberIDsByUserIDs.get(userID);

		if ((fromRemoved != null) && (fromRemoved.size() > 0)) {
			//Check if the number of user members in passed list (fromRemoved)
			//is the same as the number of users in complete list
			if (fromAll.size() == fromRemoved.size()) {
				compiledUserIDs.add(userID);
			} else {
				if (fromRemoved.size() > 0) {
					//Add the user members from 'leftout' user
					leftProjUserMemberIDs.addAll(fromRemoved);
				}
			}
			continue;
		}
	}
}

	public void assignProjectRole(
			String userIdentity,
			String projectID,
			String roleGroupID,
			String assignmentObjectID,
			boolean isAssignmentObjGroup,
			String groupAssigneeUserID, //used when assignmentObj is group, specifies the user to whom work should be reassigned (can also be null)
			boolean checkTaskAssignee,
			boolean validateRoleGroup) throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		
		if (!StringUtils.checkForValue(roleGroupID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Role Group ID parameter");
		}
		
		if (!StringUtils.checkForValue(assignmentObjectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Assignment Group/User ID parameter");
		}
		
		Project project = new Project();
		
		try {	
			_setupUtil.setupWebCenterContext();
				AppContext ctx = _setupUtil.getWebCenterContext();
				
	        	//Validate project manager status for the project
				if ( _projectDB.load(ctx, projectID, project))
				{
					if (project == null || !project.isLoaded()) {
						throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project couldnt be loaded from the DB");
					}
					
					_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
				}	
				
				if (validateRoleGroup)
				{
					/**
					 * The role group (when passed) MUST:
					 * a) Belong to the project (as a project-member)
					 * b) Be empty
					 */
					ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
					Vector<ProjectGroupMember> projGroupMembers =
							projGroupMemberDB.findProjectGroupMembersOfGroup(_setupUtil.getWebCenterContext(),
									roleGroupID, projectID, false);
					
					if (projGroupMembers.size() == 0)
					{
						throw new WebCenterRemoteException(ProjectErrorTags.PHGROUPNOTPROJECTMEMBER.parameterize(new Object[]{project.getName()}), "The specified role is currently not a member of project > " + project.getName());
					}
					
					GroupDB groupDB = new GroupDB();
					if (!groupDB.isGroupEmpty( _setupUtil.getWebCenterContext(), roleGroupID))
					{
						throw new WebCenterRemoteException(ProjectErrorTags.PHROLENOTEMPTY, "The specified role is not empty (it contains User Members)");
					}
				}
				
				// Exceptions inside exec are rethrown as WebCenterRemoteException, tagged by kind:
				// illegal argument, SQL or other.
				TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
					@Override
					public Void exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
					RoleAssignmentData assignRoleGroupEvents = new RoleAssignmentData();
					
					try{
						//Default operator, used for notification purposes.
						Operator operator = new Operator("SYSTEM_000000001");
						//Determine notification's subject
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						if( null!=aco )	
							operator = new Operator( aco );

						ProjectMgrTMBean.this.assignRoleInProject(ctx, operator, projectID, roleGroupID, assignmentObjectID, isAssignmentObjGroup, groupAssigneeUserID, checkTaskAssignee, assignRoleGroupEvents);

						//Notify about the reassigned tasks
						if (assignRoleGroupEvents != null && !VectorUtils.isEmptyOrNull(assignRoleGroupEvents.getReassignedTaskIDs()))
						{
							Vector<String> reassignedTasks = assignRoleGroupEvents.getReassignedTaskIDs();
							if (!VectorUtils.isEmptyOrNull( reassignedTasks))
							{
								for (String curTaskID : reassignedTasks)
								{
									ProjectWcTask curOrigTask =	assignRoleGroupEvents.getOriginalReassignedTask(curTaskID);
									ProjectWcTask curUpdatedTask = assignRoleGroupEvents.getUpdatedReassignedTask(curTaskID);
									
									// Tasks lacking either the original or the updated version get
									// no event and no notification.
									if (curOrigTask != null && curUpdatedTask != null)
									{

										TaskAssignmentChangedEvent event = new TaskAssignmentChangedEvent(ctx, operator,
														project.getObjectID(),
														curOrigTask, curUpdatedTask);
										eventBusBean.submitEvent(event);

										eventHandlerBean.NotifyOnAssigningTask(
												ctx, operator, curOrigTask, curUpdatedTask
												);

										// As in reassignWcTasksToNewOwner, a workflow engine
										// failure does not abort the role assignment.
										try {
											wfEngineBean.updateSubTaskOwnerChange(curOrigTask, curUpdatedTask);
										} catch (Exception e) {
											_logger.log( Level.WARNING, "Workflow Engine update subtask owner change failed", e);
										}
									}
								}
							}
						}
						// The search index is refreshed only after a commit whose info reports
						// real(), so it does not change when nothing was committed. Index errors
						// are logged and not passed to the caller.
						t.addListener(new TransactionEventListener() {
							public void commitEvent(CommitInfo info) {
								if (info.real()) {
									try {
										indexModifier.updateProject(ctx, projectID, true, true);
										indexModifier.modifyTaskByProjId(ctx, projectID);
									} catch (Exception e) {
										_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignProjectRole", e);
									}
								}
							}

							public void exception(CommitInfo info, Exception e) {
								// ignore
							}

							// The listener asks only for commit events.
							public Type[] interest() {
								return new Type[]{Type.COMMIT};
							}
						});
					} catch (IllegalArgumentException ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);					
					} catch (SQLException ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					return null;
				}
				});

		} catch (WebCenterRemoteException ex) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBea:assignProjectRole", ex);
				throw ex;
		} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBea:assignProjectRole", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
		} catch (Exception ex) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBea:assignProjectRole", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
				// Connections are released on every path, including validation failures after
				// setup.
				_setupUtil.releaseConnections();
		}
	}
}
