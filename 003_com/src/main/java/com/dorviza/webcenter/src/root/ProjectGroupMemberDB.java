package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the groups that are members of projects (table Project_Group_Members): the
 * group, the role it is assigned to and the user it is assigned through, if any.
 */
public class ProjectGroupMemberDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectGroupMemberDB.class);
	public static final String TABLENAME = "Project_Group_Members";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String GROUP_ID = "Group_Id";
		public static final String ROLE_ID = "Role_ID";
		public static final String ASSIGNEE_ID = "Assignee_ID";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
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

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The members whose row matches where (with ? for values); with applyDeletedFlag deleted rows
	 * are left out.
	 */
	protected Vector<ProjectGroupMember> loadMembers(AppContext ctx, String where, boolean applyDeletedFlag, Object... values)
			throws SQLException
	{
		Vector<ProjectGroupMember> list = new Vector<ProjectGroupMember>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		String statementString = formatter.getStatement() + where + (applyDeletedFlag ? " AND " + DELETED + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			int index = 1;
			for (Object value : values)
				pstmt.setObject(index++, value);
			if (applyDeletedFlag)
				pstmt.setBoolean(index, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ProjectGroupMember member = new ProjectGroupMember();
					if (loadData(rs, member)) {
						member.successfulUpdate();
						list.add(member);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return list;
	}

	/**
	 * The membership of group groupId in project projectId with role roleId (with no role when
	 * roleId is null); null when there is none.
	 */
	public ProjectGroupMember findGroupProjectMemberWithRole(AppContext ctx, String projectId, String groupId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		String where = " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.GROUP_ID + " = ? AND ";
		Vector<ProjectGroupMember> found = null == roleId
				? loadMembers(ctx, where + Columns.ROLE_ID + " IS NULL", applyDeletedFlag, projectId, groupId)
				: loadMembers(ctx, where + Columns.ROLE_ID + " = ?", applyDeletedFlag, projectId, groupId, roleId);
		return found.isEmpty() ? null : found.firstElement();
	}

	/**
	 * The group memberships of project projectId in role roleId.
	 */
	public Vector<ProjectGroupMember> findGroupProjectMembersForRole(AppContext ctx, String projectId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		return loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.ROLE_ID + " = ?", applyDeletedFlag,
				projectId, roleId);
	}

	/**
	 * The memberships of group groupId in project projectId, with or without role.
	 */
	public Vector<ProjectGroupMember> findProjectGroupMembersOfGroup(AppContext ctx, String groupId, String projectId,
			boolean applyDeletedFlag) throws SQLException
	{
		return loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.GROUP_ID + " = ?", applyDeletedFlag,
				projectId, groupId);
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
		return fh.requestItem(ctx, new Triplet<String, String, Boolean>(userId, projectId, applyDeletedFlag),
				new Fetcher<AppContext, Triplet<String, String, Boolean>, Vector<ProjectGroupMember>>() {
					@Override
					public String getBulkIdentifier()
					{
						return ProjectGroupMemberDB.class.getName() + ":findProjectGroupMembersOfUser";
					}

					@Override
					public Map<Triplet<String, String, Boolean>, Vector<ProjectGroupMember>> load(AppContext c,
							List<Triplet<String, String, Boolean>> keys) throws Exception
					{
						Map<Triplet<String, String, Boolean>, Vector<ProjectGroupMember>> result = new HashMap<>();
						for (Triplet<String, String, Boolean> key : keys)
							result.put(key, findProjectGroupMembersOfUser(c, key.getA(), key.getB(), key.getC()));
						return result;
					}
				});
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
