package com.dorviza.webcenter.src.root;

import jakarta.enterprise.inject.Vetoed;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Adds users to groups and removes them, for many memberships at a time.
 */
@Vetoed
public class UserInGroupMgrDB extends UserInGroupDB
{
	/** Keys of the dependencies that keep a user in a group that would become empty. */
	public static final String DEPENDENCY_TASKS = "GroupOwnsTasks";
	public static final String DEPENDENCY_APPROVALS = "GroupOwnsApproval";
	public static final String DEPENDENCY_PROJECTS = "GroupOwnsProject";

	/**
	 * Adds each user of userIds that is not yet a member to group groupId. True when any was added.
	 */
	public boolean addUsersToGroup(AppContext ctx, List<String> userIds, String groupId) throws SQLException, Exception
	{
		boolean added = false;
		for (String userId : userIds)
			added |= addUserToGroup(ctx, userId, groupId);
		return added;
	}

	/**
	 * Adds user userId to each group of groupIds it is not yet a member of.
	 */
	public void addUserToGroups(AppContext ctx, String userId, Vector<String> groupIds) throws SQLException, Exception
	{
		for (String groupId : groupIds)
			addUserToGroup(ctx, userId, groupId);
	}

	private boolean addUserToGroup(AppContext ctx, String userId, String groupId) throws SQLException, Exception
	{
		if (null != findUserInGroup(ctx, userId, groupId, true))
			return false;
		UserInGroup userInGroup = new UserInGroup();
		userInGroup.setUserID(userId);
		userInGroup.setGroupID(groupId);
		insert(ctx, ctx.getIdGenerator().getNextUserInGroupID(ctx.getSiteID()), userInGroup);
		return true;
	}

	/**
	 * Adds the user named as user's name to the group named as group's name (names not deleted),
	 * as membership Id. False when the membership exists already or a name is not found.
	 */
	public boolean addUserIntoGroupByName(AppContext ctx, String Id, User user, Group group) throws SQLException, Exception
	{
		boolean retval = false;
		String statementString = "SELECT Users." + ID + " AS U_ID, Groups." + ID + " AS G_ID FROM Users Users, Groups Groups"
				+ " WHERE Users.UserName = ? AND Groups.GroupName = ? AND Users." + DELETED + " = ? AND Groups." + DELETED
				+ " = ?";
		Vector<String[]> pairs = new Vector<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, user.getName());
			pstmt.setString(2, group.getName());
			pstmt.setBoolean(3, false);
			pstmt.setBoolean(4, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					pairs.add(new String[] { JdbcUtility.getID(rs, "U_ID"), JdbcUtility.getID(rs, "G_ID") });
			}
		}
		for (String[] pair : pairs) {
			retval = null == findUserInGroup(ctx, pair[0], pair[1], true);
			if (retval) {
				UserInGroup userInGroup = new UserInGroup();
				userInGroup.setUserID(pair[0]);
				userInGroup.setGroupID(pair[1]);
				insert(ctx, Id, userInGroup);
			}
		}
		return retval;
	}

	/**
	 * Sets or clears the group manager flag of the memberships of userIds in group groupId.
	 */
	public void setUserMembersAsGroupManagers(AppContext ctx, String groupId, List<String> userIds,
			boolean isGroupManager) throws SQLException, Exception
	{
		for (String userId : userIds) {
			UserInGroup userInGroup = findUserInGroup(ctx, userId, groupId, true);
			if (null != userInGroup && userInGroup.getIsGroupManager() != isGroupManager) {
				userInGroup.setIsGroupManager(isGroupManager);
				update(ctx, userInGroup);
			}
		}
	}

	/**
	 * The number of users of group groupId, memberships and users not deleted.
	 */
	public int getTotalUserMemberCountForGroupID(AppContext ctx, String groupId) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection()
				.prepareStatement("SELECT COUNT(*) FROM " + VIEWNAME + " WHERE " + Columns.GROUP_ID + " = ?")) {
			pstmt.setString(1, groupId);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * The user IDs of the memberships.
	 */
	public static Vector<String> getUserMemberIDs(Vector<UserInGroup> members)
	{
		return UserInGroup.getUserIDsFromVector(members);
	}

	/**
	 * What keeps user userId in group groupId: when the user is its only member, the group's
	 * incomplete tasks, ongoing approval cycles and projects it manages, each under its key with
	 * its count. Empty when the user may leave.
	 */
	public Properties getDependenciesByRemoveUserFromGroup(AppContext ctx, String userId, String groupId)
			throws SQLException, Exception
	{
		Properties dependencies = new Properties();
		Vector<UserInGroup> members = new Vector<>();
		loadByGroupID(ctx, groupId, members, null, false);
		for (UserInGroup member : members) {
			if (!member.getUserID().equals(userId))
				return dependencies;
		}
		Vector<ProjectWcTaskView> tasks = new Vector<>();
		if (new ProjectWcTaskMgrDB().loadTasksByGroupOwner(ctx, groupId, tasks, true) && !VectorUtils.isEmptyOrNull(tasks))
			dependencies.setProperty(DEPENDENCY_TASKS, String.valueOf(tasks.size()));
		Vector<DocVersionView> approvals = new Vector<>();
		new GroupMgrDB().loadDocVersionsWithOngoingAppCycleForGroup(ctx, groupId, approvals);
		if (!VectorUtils.isEmptyOrNull(approvals))
			dependencies.setProperty(DEPENDENCY_APPROVALS, String.valueOf(approvals.size()));
		Vector<Project> projects = new Vector<>();
		if (new ProjectMgrDB().loadProjectsByPM(ctx, groupId, true, projects))
			dependencies.setProperty(DEPENDENCY_PROJECTS, String.valueOf(projects.size()));
		return dependencies;
	}

	public Properties removeUserFromGroup(AppContext ctx, String userId, String groupId) throws SQLException, Exception
	{
		return removeUserFromGroup(ctx, userId, groupId, false);
	}

	/**
	 * Removes user userId from group groupId unless getDependenciesByRemoveUserFromGroup finds a
	 * dependency; returns the dependencies, empty when the user was removed. A user who is no
	 * member is refused with IllegalArgumentException unless ignoreUsersNotInGroup.
	 */
	public Properties removeUserFromGroup(AppContext ctx, String userId, String groupId, boolean ignoreUsersNotInGroup)
			throws SQLException, Exception
	{
		UserInGroup userInGroup = findUserInGroup(ctx, userId, groupId, true);
		if (null == userInGroup) {
			if (ignoreUsersNotInGroup)
				return new Properties();
			throw new IllegalArgumentException("User " + userId + " is no member of group " + groupId);
		}
		Properties dependencies = getDependenciesByRemoveUserFromGroup(ctx, userId, groupId);
		if (dependencies.isEmpty())
			markAsDeleted(ctx, userInGroup.getObjectID(), TABLENAME);
		return dependencies;
	}

	/**
	 * Removes the user from the group whatever depends on it. False when it was no member.
	 */
	public boolean forceRemoveUserFromGroup(AppContext ctx, User user, Group group) throws SQLException, Exception
	{
		UserInGroup userInGroup = findUserInGroup(ctx, user.getObjectID(), group.getObjectID(), true);
		if (null == userInGroup)
			return false;
		markAsDeleted(ctx, userInGroup.getObjectID(), TABLENAME);
		return true;
	}
}
