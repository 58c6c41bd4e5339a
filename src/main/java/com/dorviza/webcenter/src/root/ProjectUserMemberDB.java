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
 * Loads and saves the users that are members of projects (table Project_User_Members), with the role
 * each holds.
 */
public class ProjectUserMemberDB extends ProjectMemberDB<ProjectUserMember>
{
	public static final String TABLENAME = "Project_User_Members";

	public static class Columns extends ProjectMemberDB.Columns
	{
		public static final String USER_ID = "User_Id";
	}

	public ProjectUserMemberDB()
	{
		super(TABLENAME, Columns.USER_ID);
	}

	@Override
	protected ProjectUserMember newMember()
	{
		return new ProjectUserMember();
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval) {
			ProjectUserMember member = (ProjectUserMember) object;
			member.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			member.setUserMemberID(JdbcUtility.getID(rs, Columns.USER_ID));
			member.setRoleID(JdbcUtility.getID(rs, Columns.ROLE_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectUserMember member = (ProjectUserMember) object;
		formatter.addIdField(Columns.PROJECT_ID, member.getProjectID());
		formatter.addIdField(Columns.USER_ID, member.getUserMemberID());
		formatter.addIdField(Columns.ROLE_ID, member.getRoleID());
		formatter.addBooleanField(DELETED, member.isDeleted());
	}

	/**
	 * The membership of user userId in project projectId with role roleId (with no role when
	 * roleId is null); null when there is none.
	 */
	public ProjectUserMember findUserMemberWithRole(AppContext ctx, String projectId, String userId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		return findMemberWithRole(ctx, projectId, userId, roleId, applyDeletedFlag);
	}

	/**
	 * The user memberships of project projectId in role roleId.
	 */
	public Vector<ProjectUserMember> findUserMembersForRole(AppContext ctx, String projectId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		return findMembersForRole(ctx, projectId, roleId, applyDeletedFlag);
	}

	/**
	 * The memberships of user userId in project projectId, with or without role.
	 */
	public Vector<ProjectUserMember> findProjectUserMembersOfUser(AppContext ctx, String userId, String projectId,
			boolean applyDeletedFlag) throws SQLException
	{
		return findMembersOf(ctx, userId, projectId, applyDeletedFlag);
	}

	/**
	 * Same as findProjectUserMembersOfUser, through the fetch handler.
	 */
	public FetchResult<Vector<ProjectUserMember>> findProjectUserMembersOfUser(FetchHandler fh, AppContext ctx,
			String userId, String projectId, boolean applyDeletedFlag)
	{
		return fetchMembers(fh, ctx, ProjectUserMemberDB.class.getName() + ":findProjectUserMembersOfUser", userId, projectId, applyDeletedFlag,
				this::findProjectUserMembersOfUser);
	}
}
