package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Loads and saves the groups that are members of projects (table Project_Group_Members): the
 * group, the role it is assigned to and the user it is assigned through, if any.
 */
public class ProjectGroupMemberDB extends ProjectMemberDB<ProjectGroupMember>
{
	public static final String TABLENAME = "Project_Group_Members";

	public static class Columns extends ProjectMemberDB.Columns
	{
		public static final String GROUP_ID = "Group_Id";
		public static final String ASSIGNEE_ID = "Assignee_ID";
	}

	public ProjectGroupMemberDB()
	{
		super(TABLENAME, Columns.GROUP_ID);
	}

	@Override
	protected ProjectGroupMember newMember()
	{
		return new ProjectGroupMember();
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval) {
			ProjectGroupMember member = (ProjectGroupMember) object;
			member.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			member.setGroupMemberID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			member.setRoleID(JdbcUtility.getID(rs, Columns.ROLE_ID));
			member.setAssigneeID(JdbcUtility.getID(rs, Columns.ASSIGNEE_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectGroupMember member = (ProjectGroupMember) object;
		formatter.addIdField(Columns.PROJECT_ID, member.getProjectID());
		formatter.addIdField(Columns.GROUP_ID, member.getGroupMemberID());
		formatter.addIdField(Columns.ROLE_ID, member.getRoleID());
		formatter.addIdField(Columns.ASSIGNEE_ID, member.getAssigneeID());
		formatter.addBooleanField(DELETED, member.isDeleted());
	}

	/**
	 * The membership of group groupId in project projectId with role roleId (with no role when
	 * roleId is null); null when there is none.
	 */
	public ProjectGroupMember findGroupProjectMemberWithRole(AppContext ctx, String projectId, String groupId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		return findMemberWithRole(ctx, projectId, groupId, roleId, applyDeletedFlag);
	}

	/**
	 * The group memberships of project projectId in role roleId.
	 */
	public Vector<ProjectGroupMember> findGroupProjectMembersForRole(AppContext ctx, String projectId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		return findMembersForRole(ctx, projectId, roleId, applyDeletedFlag);
	}

	/**
	 * The memberships of group groupId in project projectId, with or without role.
	 */
	public Vector<ProjectGroupMember> findProjectGroupMembersOfGroup(AppContext ctx, String groupId, String projectId,
			boolean applyDeletedFlag) throws SQLException
	{
		return findMembersOf(ctx, groupId, projectId, applyDeletedFlag);
	}

	/**
	 * The memberships in project projectId of the groups user userId belongs to.
	 */
	public Vector<ProjectGroupMember> findProjectGroupMembersOfUser(AppContext ctx, String userId, String projectId,
			boolean applyDeletedFlag) throws SQLException
	{
		return loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.GROUP_ID
				+ " IN (SELECT Group_Id FROM Users_in_Group WHERE User_Id = ? AND " + DELETED + " = ?)", applyDeletedFlag,
				projectId, userId, false);
	}

	/**
	 * Same as findProjectGroupMembersOfUser, through the fetch handler.
	 */
	public FetchResult<Vector<ProjectGroupMember>> findProjectGroupMembersOfUser(FetchHandler fh, AppContext ctx,
			String userId, String projectId, boolean applyDeletedFlag)
	{
		return fetchMembers(fh, ctx, ProjectGroupMemberDB.class.getName() + ":findProjectGroupMembersOfUser", userId, projectId, applyDeletedFlag,
				this::findProjectGroupMembersOfUser);
	}
}
