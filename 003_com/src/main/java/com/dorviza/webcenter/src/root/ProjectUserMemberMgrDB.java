package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lookups over the user members of projects that return lists.
 */
public class ProjectUserMemberMgrDB extends ProjectUserMemberDB
{
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectUserMemberDB());
	}

	/**
	 * True when user userId is a member of project projectId, or, with includeManager, the user
	 * that manages it.
	 */
	public boolean isUserProjectMember(AppContext ctx, String projectId, String userId, boolean includeManager)
			throws SQLException, Exception
	{
		if (!loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.USER_ID + " = ?", true, projectId,
				userId).isEmpty())
			return true;
		if (!includeManager)
			return false;
		Project project = new Project();
		return new ProjectDB().load(ctx, projectId, project) && !project.isGroupPM() && userId.equals(project.getManagerID());
	}

	public boolean getProjectUserIDsAssignedToRole(AppContext ctx, String projectId, String roleId, Vector<String> list)
			throws SQLException
	{
		return getProjectUserIDsAssignedToRole(ctx, projectId, roleId, list, true);
	}

	/**
	 * Appends to list the users assigned directly to role roleId in project projectId, each once;
	 * with skipDeletedUsers users that were deleted are left out.
	 */
	public boolean getProjectUserIDsAssignedToRole(AppContext ctx, String projectId, String roleId, Vector<String> list,
			boolean skipDeletedUsers) throws SQLException
	{
		String where = " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.ROLE_ID + " = ?";
		Vector<ProjectUserMember> members = skipDeletedUsers
				? loadMembers(ctx, where + " AND " + Columns.USER_ID + " IN (SELECT " + ID + " FROM Users WHERE " + DELETED
						+ " = ?)", true, projectId, roleId, false)
				: loadMembers(ctx, where, true, projectId, roleId);
		for (ProjectUserMember member : members) {
			if (!list.contains(member.getUserMemberID()))
				list.add(member.getUserMemberID());
		}
		return !list.isEmpty();
	}

	/**
	 * The roles user userId holds in project projectId, the project's member groups the user is
	 * in and the roles of those groups.
	 */
	public List<String> getUsersGroupAndRolesInProject(AppContext ctx, String projectId, String userId) throws SQLException
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (ProjectUserMember member : findProjectUserMembersOfUser(ctx, userId, projectId, true)) {
			if (null != member.getRoleID() && !member.getRoleID().isEmpty())
				ids.add(member.getRoleID());
		}
		for (ProjectGroupMember member : new ProjectGroupMemberDB().findProjectGroupMembersOfUser(ctx, userId, projectId, true)) {
			ids.add(member.getGroupMemberID());
			if (null != member.getRoleID() && !member.getRoleID().isEmpty())
				ids.add(member.getRoleID());
		}
		return new ArrayList<String>(ids);
	}
}
