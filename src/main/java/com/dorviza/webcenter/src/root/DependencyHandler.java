package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.GroupOwnsApprovalException;
import com.dorviza.webcenter.exceptions.GroupOwnsTasksException;
import com.dorviza.webcenter.exceptions.RoleInUseException;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Checks whether a group or role is still in use, before it is deleted.
 */
public class DependencyHandler
{
	/** Status_Type of a completed task status. */
	private static final int COMPLETED_STATUS_TYPE = 3;

	/** True when the group has an approval still to make on a document version. */
	public static boolean isGroupApproverOfOngoingCycles(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT Id FROM User_ToDo_List WHERE Group_ID = ? AND Deleted = ? AND Is_Approval_Made = ?",
				groupId, false, false);
	}

	/** True when the group manages an undeleted project of an active status. */
	public static boolean isGroupProjectManager(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT p.Id FROM Projects p JOIN Project_Statuses s ON s.Id = p.Status_id"
				+ " WHERE p.Manager_Id = ? AND p.Group_PM = ? AND p.Deleted = ? AND s.isActiveFlag = ?", groupId, true, false, true);
	}

	/** True when the group is the main assignee of an undeleted task that is not completed. */
	public static boolean isGroupMainTaskAssigner(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT t.Id FROM PROJECT_WCTasks t JOIN WC_Statuses s ON s.Id = t.Task_Status_ID"
				+ " WHERE t.Main_Assignee_ID = ? AND t.Deleted = ? AND s.Status_Type <> ?", groupId, false, COMPLETED_STATUS_TYPE);
	}

	/** True when the group owns an undeleted task that is not completed. */
	public static boolean isGroupTaskOwner(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT t.Id FROM PROJECT_WCTasks t JOIN WC_Statuses s ON s.Id = t.Task_Status_ID"
				+ " WHERE t.Task_Owner_ID = ? AND t.Group_Owner = ? AND t.Deleted = ? AND s.Status_Type <> ?", groupId, true, false,
				COMPLETED_STATUS_TYPE);
	}

	/** True when the group is an approver in a project's approval rules. */
	public static boolean isGroupProjectApprover(AppContext ctx, String groupId) throws SQLException, Exception
	{
		return !VectorUtils.isEmptyOrNull(new ComplexApprovalRuleDB().findByApproverID(ctx, null, groupId, true));
	}

	/** True when the group is an approver in the approval rules of a document version. */
	public static boolean isGroupDocumentApprover(AppContext ctx, String groupId) throws SQLException, Exception
	{
		Vector<ComplexApprovalRule> rules = new ComplexApprovalRuleDB().findByApproverID(ctx, null, groupId, false);
		if (null != rules) {
			for (ComplexApprovalRule rule : rules) {
				if (StringUtils.checkForValue(rule.docVersionID()))
					return true;
			}
		}
		return false;
	}

	// Checks before members leave a project ///////////////////////////////////

	private static final String PENDING_TODO = "SELECT t.Id FROM User_ToDo_List t WHERE t.Project_ID = ? AND t.Deleted = ? AND t.Is_Approval_Made = ?";

	private static final String PENDING_TODO_FROM_ROLE = PENDING_TODO
			+ " AND EXISTS (SELECT 1 FROM Stage_Approvers a WHERE a.Id = t.Stage_Approver_ID AND a.Original_Approver_ID = ?";

	/**
	 * Throws when one of the groups, users or group member users has an approval still to make
	 * on a document version of the project.
	 */
	public static void checkProjectOngoingApprovalCyclesMembership(AppContext ctx, String projectID, Vector<String> groupIDs,
			Vector<String> userIDs, Vector<String> groupMemberUserIDs)
			throws GroupOwnsApprovalException, UserOwnsApprovalException, SQLException
	{
		for (String groupID : nullSafe(groupIDs)) {
			if (exists(ctx, PENDING_TODO + " AND t.Group_ID = ?", projectID, false, false, groupID))
				throw new GroupOwnsApprovalException("Group " + groupID + " has ongoing approvals in project " + projectID);
		}
		Vector<String> users = new Vector<String>(nullSafe(userIDs));
		users.addAll(nullSafe(groupMemberUserIDs));
		for (String userID : users) {
			if (exists(ctx, PENDING_TODO + " AND t.User_ID = ?", projectID, false, false, userID))
				throw new UserOwnsApprovalException("User " + userID + " has ongoing approvals in project " + projectID);
		}
	}

	/**
	 * Same as the form with ID lists, for members leaving roles: a group for the roles of
	 * groupRoles, a user for the roles (by the group it holds them through, null for none) of
	 * userGroupRoles; only approvals that came from those roles count.
	 */
	public static void checkProjectOngoingApprovalCyclesMembership(AppContext ctx, String projectID,
			Map<String, Set<String>> groupRoles, Map<String, Map<String, Set<String>>> userGroupRoles)
			throws GroupOwnsApprovalException, UserOwnsApprovalException, SQLException
	{
		for (Map.Entry<String, Set<String>> entry : groupRoles.entrySet()) {
			for (String roleID : entry.getValue()) {
				if (exists(ctx, PENDING_TODO_FROM_ROLE + ") AND t.Group_ID = ?", projectID, false, false, roleID, entry.getKey()))
					throw new GroupOwnsApprovalException("Group " + entry.getKey() + " has ongoing approvals for role " + roleID);
			}
		}
		for (Map.Entry<String, Map<String, Set<String>>> entry : userGroupRoles.entrySet()) {
			for (Map.Entry<String, Set<String>> byGroup : entry.getValue().entrySet()) {
				for (String roleID : byGroup.getValue()) {
					boolean pending = null == byGroup.getKey()
							? exists(ctx, PENDING_TODO_FROM_ROLE + ") AND t.User_ID = ?", projectID, false, false, roleID, entry.getKey())
							: exists(ctx, PENDING_TODO_FROM_ROLE + " AND a.Original_Approver_Group_ID = ?) AND t.User_ID = ?", projectID,
									false, false, roleID, byGroup.getKey(), entry.getKey());
					if (pending)
						throw new UserOwnsApprovalException("User " + entry.getKey() + " has ongoing approvals for role " + roleID);
				}
			}
		}
	}

	/**
	 * Outside templates, throws when one of the groups, users or group member users owns a task
	 * of tasks that is not completed. The tasks of a template go to the project manager instead.
	 */
	public static void checkWcTasksOwnership(AppContext ctx, Vector<String> groupIDs, Vector<String> userIDs,
			Vector<String> groupMemberUserIDs, Vector<ProjectWcTaskView> tasks, boolean isTemplateContext)
			throws GroupOwnsTasksException, UserOwnsTasksException
	{
		if (isTemplateContext || null == tasks)
			return;
		for (String groupID : nullSafe(groupIDs)) {
			if (!ProjectWcTaskView.findTaskViewInListByOwnerID(groupID, true, tasks, false).isEmpty())
				throw new GroupOwnsTasksException("Group " + groupID + " owns tasks that are not completed");
		}
		Vector<String> users = new Vector<String>(nullSafe(userIDs));
		users.addAll(nullSafe(groupMemberUserIDs));
		for (String userID : users) {
			if (!ProjectWcTaskView.findTaskViewInListByOwnerID(userID, false, tasks, false).isEmpty())
				throw new UserOwnsTasksException("User " + userID + " owns tasks that are not completed");
		}
	}

	/**
	 * Throws when one of the users or group member users has a document of the project checked
	 * out.
	 */
	public static void checkDocCheckoutsOwnership(AppContext ctx, String projectID, Vector<String> userIDs,
			Vector<String> groupMemberUserIDs) throws UserOwnsCheckoutsException, SQLException, Exception
	{
		Vector<String> users = new Vector<String>(nullSafe(userIDs));
		users.addAll(nullSafe(groupMemberUserIDs));
		DocumentMgrDB documentMgrDB = new DocumentMgrDB();
		for (String userID : users) {
			Vector<DocVersionCheckoutView> checkouts = new Vector<DocVersionCheckoutView>();
			documentMgrDB.getUserCheckoutsDocListInProject(ctx, userID, projectID, checkouts);
			if (!checkouts.isEmpty())
				throw new UserOwnsCheckoutsException("User " + userID + " has documents checked out in project " + projectID);
		}
	}

	/**
	 * Throws when a role that approves in the project's approval rules would be left without
	 * any assignee once the groups and users leave.
	 */
	public static void checkRoleAssignments(AppContext ctx, String projectID, Vector<String> groupIDs, Vector<String> userIDs)
			throws RoleInUseException, SQLException, Exception
	{
		Set<String> leaving = new HashSet<String>(VectorUtils.prefixIDsList(new Vector<String>(nullSafe(groupIDs)), "G"));
		leaving.addAll(VectorUtils.prefixIDsList(new Vector<String>(nullSafe(userIDs)), "U"));
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		for (String roleID : approverRolesOfProject(ctx, projectID)) {
			Vector<String> assigned = projectMgrDB.loadMemberIDsAssignedToProjectRole(ctx, projectID, roleID);
			if (!VectorUtils.isEmptyOrNull(assigned) && leaving.containsAll(assigned))
				throw new RoleInUseException("Role " + roleID + " approves in project " + projectID + " and would have no assignee left");
		}
	}

	/**
	 * The role members of the lists whose role approves in the project's approval rules and
	 * keeps no other assignee once they leave it.
	 */
	public static Pair<Set<ProjectUserMemberView>, Set<ProjectGroupMemberView>> checkLastRoleMemberAsApprover(AppContext ctx,
			String projectID, Vector<ProjectGroupMemberView> groupMembers, Vector<ProjectUserMemberView> userMembers)
			throws SQLException, Exception
	{
		Map<String, Set<String>> leavingByRole = new HashMap<String, Set<String>>();
		for (ProjectGroupMemberView member : nullSafe(groupMembers)) {
			if (null != member.getRoleGroup())
				leavingByRole.computeIfAbsent(member.getRoleGroup().getObjectID(), k -> new HashSet<String>())
						.add("G" + member.getGroup().getObjectID());
		}
		for (ProjectUserMemberView member : nullSafe(userMembers)) {
			if (null != member.getRoleGroup())
				leavingByRole.computeIfAbsent(member.getRoleGroup().getObjectID(), k -> new HashSet<String>())
						.add("U" + member.getProjectUserMember().getUserMemberID());
		}
		Set<String> lastRoles = new HashSet<String>();
		if (!leavingByRole.isEmpty()) {
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			for (String roleID : approverRolesOfProject(ctx, projectID)) {
				Set<String> leaving = leavingByRole.get(roleID);
				if (null != leaving && leaving.containsAll(projectMgrDB.loadMemberIDsAssignedToProjectRole(ctx, projectID, roleID)))
					lastRoles.add(roleID);
			}
		}
		Set<ProjectUserMemberView> users = new HashSet<ProjectUserMemberView>();
		for (ProjectUserMemberView member : nullSafe(userMembers)) {
			if (null != member.getRoleGroup() && lastRoles.contains(member.getRoleGroup().getObjectID()))
				users.add(member);
		}
		Set<ProjectGroupMemberView> groups = new HashSet<ProjectGroupMemberView>();
		for (ProjectGroupMemberView member : nullSafe(groupMembers)) {
			if (null != member.getRoleGroup() && lastRoles.contains(member.getRoleGroup().getObjectID()))
				groups.add(member);
		}
		return new Pair<Set<ProjectUserMemberView>, Set<ProjectGroupMemberView>>(users, groups);
	}

	/**
	 * The roles that approve in a stage (not deleted) of an approval rule (not deleted) of the
	 * project, as approver or as the role an approver was expanded from.
	 */
	private static Set<String> approverRolesOfProject(AppContext ctx, String projectID) throws SQLException
	{
		Set<String> roles = new HashSet<String>();
		String select = "SELECT g.Id FROM Groups g WHERE g.Deleted = ? AND g.IsRole = ? AND g.Id IN (SELECT a.Group_ID FROM Stage_Approvers a"
				+ " JOIN Approval_Stage s ON s.Id = a.Stage_ID JOIN Approval_Rule r ON r.Id = s.Approval_Rule_ID"
				+ " WHERE a.Deleted = ? AND s.Deleted = ? AND r.Deleted = ? AND r.Project_ID = ?"
				+ " UNION SELECT a.Original_Approver_ID FROM Stage_Approvers a JOIN Approval_Stage s ON s.Id = a.Stage_ID"
				+ " JOIN Approval_Rule r ON r.Id = s.Approval_Rule_ID WHERE a.Deleted = ? AND s.Deleted = ? AND r.Deleted = ? AND r.Project_ID = ?)";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(select)) {
			Object[] values = { false, true, false, false, false, projectID, false, false, false, projectID };
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					roles.add(rs.getString(1));
			}
		}
		return roles;
	}

	/**
	 * Makes the users of userIDs, who reached the project only through a group nested in
	 * parentGroupID, direct members of it (no role), so what they hold there stays theirs when
	 * the nesting ends. Each user is handled once a project, as the container records.
	 */
	public static void inviteNestedGroupUserMembersDirectly(AppContext ctx, String projectID, String parentGroupID,
			Vector<String> userIDs, GroupInGroupDB.NestedGroupRemovalVD processed) throws SQLException, Exception
	{
		ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
		for (String userID : nullSafe(userIDs)) {
			if (processed.isUserProcessedAlready(projectID, userID))
				continue;
			ProjectUserMember existing = memberDB.findUserMemberWithRole(ctx, projectID, userID, null, false);
			if (null != existing && existing.isLoaded()) {
				if (existing.isDeleted()) {
					existing.setDeleted(false);
					memberDB.update(ctx, existing);
				}
			}
			else {
				ProjectUserMember member = new ProjectUserMember();
				member.setProjectID(projectID);
				member.setUserMemberID(userID);
				memberDB.insert(ctx, ctx.getIdGenerator().getNextProjectUserMemberID(ctx.getSiteID()), member);
			}
			processed.addProcessedUser(projectID, userID);
		}
	}

	private static <E> List<E> nullSafe(List<E> list)
	{
		return null == list ? new Vector<E>() : list;
	}

	private static boolean exists(AppContext ctx, String select, Object... values) throws SQLException
	{
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(select)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}
}
