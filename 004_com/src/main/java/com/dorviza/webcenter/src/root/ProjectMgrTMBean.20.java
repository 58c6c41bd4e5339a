package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;

import java.sql.SQLException;
import java.util.Vector;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote({ProjectMgrTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable
{
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.src.root.ProjectMgrTM#assignRoleInProject(com.dorviza.webcenter.src.util.AppContext, com.dorviza.webcenter.notification.Operator,
	 *                                                                    java.lang.String, java.lang.String, java.lang.String,
	 *                                                                    boolean, java.lang.String, boolean,
	 *                                                                    com.dorviza.webcenter.src.root.RoleAssignmentData)
	 */
	@Override
	public void assignRoleInProject(AppContext ctx,
	                                Operator operator,
	                                String projectID,
	                                String roleID,
	                                String roleAssigneeID,
	                                boolean isAssigneeGroup,
	                                String groupOfficialID,
	                                boolean checkTaskAssignee,
	                                RoleAssignmentData roleAssignmentData) throws SQLException, Exception
	{
		assignRoleInProjectImpl(ctx, operator, projectID, roleID, roleAssigneeID, isAssigneeGroup, groupOfficialID, null, checkTaskAssignee, roleAssignmentData);
	}
	
	
	/**
	 * @param ctx
	 * @param operator
	 * @param projectID
	 * @param roleID
	 * @param roleAssigneeID			If isAssigneeGroup is true then this is one the group ID
	 * @param isAssigneeGroup			
	 * @param roleAssignmentData		This structure is appended with information to be sent when firing events. This must not be null.
	 * 									No event will be fired from this method. Up to the caller method. This allows optimization for batch operations   
	 * @throws SQLException
	 * @throws Exception
	 */
	private void assignRoleInProjectImpl(AppContext ctx,
														Operator operator,
														String projectID,
														String roleID,
														String roleAssigneeID,
														boolean isAssigneeGroup,
														String groupUserRepresentativeID,
														
														Vector<ProjectWcTaskView> projTaskList,
														boolean checkTaskAssignee,
														
														RoleAssignmentData roleAssignmentData) throws SQLException, Exception
	{
		//1. default checks
		if(roleAssignmentData == null)
		{
			// The result structure must exist because this method only collects event data into it
			// and never fires events; the caller fires them, so batch callers can fire once for
			// many assignments.
			throw new InvalidParameterException("'roleAssignmentData' parameter cannot be null");
		}
		
		//2. Assign role to group or user
		ProjectWcTaskMgrDB projWcTaskMgrDB = new ProjectWcTaskMgrDB();
		ProjectWcTaskDB projWcTaskDB = new ProjectWcTaskDB();
		
		boolean isTaskListInitialized = (projTaskList != null);
		
		//3. Create operator if null
		if(operator == null)
		{
			// Without an operator, assignments fall back to a fixed system operator ID, so later
			// steps always have one.
			operator = new Operator("SYSTEM_000000001");
		}
		
		if(isAssigneeGroup)
		{
			boolean groupAssigned = doAssignRoleInProjectImpl(ctx, operator, projectID, roleID, roleAssigneeID, true, groupUserRepresentativeID, null);
			// Group data is recorded only when the assignment call returns true.
			if(groupAssigned)
			{
				roleAssignmentData.appendInvitedGroupID(roleAssigneeID, groupUserRepresentativeID);
				roleAssignmentData.addRoleAssignmentInvitedGroupExtID(roleID, roleAssigneeID, groupUserRepresentativeID);
			}
		}
		else
		{
			boolean userAssigned = doAssignRoleInProjectImpl(ctx, operator, projectID, roleID, roleAssigneeID, false, null, null);
			// User data is recorded only when the assignment call returns true.
			if(userAssigned)
			{
				roleAssignmentData.appendInvitedUserID(roleAssigneeID);
				
				// The per-role API takes a list, so the single assignee is wrapped in a
				// one-element vector.
				Vector<String> dummyUserIDList = new Vector<String>();
				dummyUserIDList.add(roleAssigneeID);
				roleAssignmentData.addRoleAssignmentInvitedUserIDs(roleID, dummyUserIDList);
			}
		}

		//4. Check whether to un-assign disallowed task owners if any.
		boolean hasTMLicense = TaskManagementLicense.hasTaskManagementLicense();
		// Task owners are re-checked only when all three hold: task management is licensed, the
		// caller asked for it, and the assignee is a group. User assignments never reassign tasks.
		if(hasTMLicense
			&& checkTaskAssignee
			&& isAssigneeGroup)
		{
			// A caller-supplied task list is reused. Otherwise the project's tasks are loaded once
			// here.
			if(projTaskList == null || (! isTaskListInitialized))
			{
				projTaskList = new Vector<ProjectWcTaskView>();
				projWcTaskMgrDB.loadProjectWcTasks(ctx, projectID, projTaskList, null);
				isTaskListInitialized = true;
			}
			
			//4.1. Get list of users from this project who are allowed to be task owners
			ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
			Vector<String> userMemberIDs = new Vector<String>();
			Vector<UserMemberView> projUserMembers = new Vector<UserMemberView>();
			
			// If loading members returns false, the ID list stays empty, so every user-owned task
			// below counts as lacking access and is handed to the group.
			if(	projUserMemberMgrDB.getProjectAllUserMembers(ctx, projectID, projUserMembers, null ) )
			{
				userMemberIDs = UserMemberView.getUserIDs(projUserMembers);
			}
			
			//4.2. Go through the project's unfinished tasks owned by a user
			for(ProjectWcTaskView curProjTaskView : projTaskList)
			{
				// Assumes every loaded task view is a ProjectWcTask; any other view type throws
				// ClassCastException.
				ProjectWcTask _projTask = (ProjectWcTask)curProjTaskView;
				ProjectWcTask oldTask = new ProjectWcTask();
				// The snapshot is taken before setOwner so the reassignment record holds both the
				// old and the new owner.
				oldTask.clone(_projTask);
				
				String taskStatus = _projTask.getStatusID();
				
				// Tasks with this status ID are skipped. A null status would throw here.
				if(! taskStatus.equalsIgnoreCase("00001_0000000003"))
				{
					String assigneeID = _projTask.getOwnerID();
					boolean assigneeIsGroup = _projTask.isOwnerGroup();
					
					// Only tasks owned by a single user with a non-empty ID are checked.
					// Group-owned and unowned tasks are left alone.
					if(! assigneeIsGroup 
						&& StringUtils.checkForValue(assigneeID))
					{
						boolean userHasAccess = userMemberIDs.contains(assigneeID);
						
						// The second argument marks the new owner as a group, namely the group
						// that just received the role.
						if(! userHasAccess)
						{
							//4.2.1. Owner no longer has access: assign the task to the role's assignee group
							_projTask.setOwner(roleAssigneeID, true);
						}
						
						//4.2.2. Commit update on db
						projWcTaskDB.update(ctx, _projTask);
						
						//4.2.3. Add to role assignment data
						roleAssignmentData.addReassignedTask(oldTask, _projTask);
					}
				}
			}
		}
	}
	
	
	/**
	 * Assigns the given roles to their groups and users and returns the collected role assignment data.
	 */
	public RoleAssignmentData updateProjectRolesAssignment(AppContext ctx, Operator operator, String projectID, Vector<ProjectRoleAssignmentMap> roleAssignmentMapList) throws SQLException, Exception
	{
		RoleAssignmentData roleAssignmentEventData = new RoleAssignmentData();
		
		//0. Default checks
		if(VectorUtils.isEmptyOrNull(roleAssignmentMapList))
		{
			// An empty or null map list yields empty data, never null.
			return roleAssignmentEventData;
		}
		
		// One list is shared by every assignment call below, so tasks are loaded at most once per
		// batch.
		Vector<ProjectWcTaskView> projTasks = new Vector<ProjectWcTaskView>();
		
		//1. Preload all project tasks if task management option is present for optimization of reassignment operations
		if(TaskManagementLicense.hasTaskManagementLicense())
		{
			ProjectWcTaskMgrDB projWcTaskMgrDB = new ProjectWcTaskMgrDB();
			projWcTaskMgrDB.loadProjectWcTasks(ctx, projectID, projTasks, null);
		}
		
		//2. Assign each role to its groups and users
		for(ProjectRoleAssignmentMap curProjRoleAssignmentMap : roleAssignmentMapList)
		{
			String curRoleGroupID = curProjRoleAssignmentMap.getRoleGroupID();
			
			//2.1. Role assignments to groups
			Vector<ProjectRoleAssignmentMap.GroupRoleAssignmentData> curRoleGroupAssignmentList = curProjRoleAssignmentMap.getGroupAssignments();
			if(! VectorUtils.isEmptyOrNull(curRoleGroupAssignmentList) )
			{
				for(ProjectRoleAssignmentMap.GroupRoleAssignmentData curRoleGroupAssignment : curRoleGroupAssignmentList)
				{
					String targetGroupID = curRoleGroupAssignment.getGroupID();
					String targetGroupAssigneeUserID = curRoleGroupAssignment.getAssigneeUserID();
					
					// checkTaskAssignee is false in both batch calls, so no task is reassigned on
					// this path.
					assignRoleInProjectImpl(ctx, operator, projectID, curRoleGroupID, targetGroupID, true, targetGroupAssigneeUserID, projTasks, false, roleAssignmentEventData);
				}
			}
			
			//2.2. Role assignments to users
			Vector<String> curRoleUserAssignmentList = curProjRoleAssignmentMap.getUserAssignments();
			if(! VectorUtils.isEmptyOrNull(curRoleUserAssignmentList) )
			{
				for(String curTargetAssignmentUserID : curRoleUserAssignmentList)
				{
					assignRoleInProjectImpl(ctx, operator, projectID, curRoleGroupID, curTargetAssignmentUserID, false, null, projTasks, false, roleAssignmentEventData);
				}
			}
		}
		
		return roleAssignmentEventData;
	}
}
