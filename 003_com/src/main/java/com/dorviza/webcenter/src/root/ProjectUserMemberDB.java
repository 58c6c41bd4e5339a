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
 * Loads and saves the users that are members of projects (table Project_User_Members), with the role
 * each holds.
 */
public class ProjectUserMemberDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectUserMemberDB.class);
	public static final String TABLENAME = "Project_User_Members";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String USER_ID = "User_Id";
		public static final String ROLE_ID = "Role_ID";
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

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The members whose row matches where (with ? for values); with applyDeletedFlag deleted rows
	 * are left out.
	 */
	protected Vector<ProjectUserMember> loadMembers(AppContext ctx, String where, boolean applyDeletedFlag, Object... values)
			throws SQLException
	{
		Vector<ProjectUserMember> list = new Vector<ProjectUserMember>();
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
					ProjectUserMember member = new ProjectUserMember();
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
	 * The membership of user userId in project projectId with role roleId (with no role when
	 * roleId is null); null when there is none.
	 */
	public ProjectUserMember findUserMemberWithRole(AppContext ctx, String projectId, String userId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		String where = " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.USER_ID + " = ? AND ";
		Vector<ProjectUserMember> found = null == roleId
				? loadMembers(ctx, where + Columns.ROLE_ID + " IS NULL", applyDeletedFlag, projectId, userId)
				: loadMembers(ctx, where + Columns.ROLE_ID + " = ?", applyDeletedFlag, projectId, userId, roleId);
		return found.isEmpty() ? null : found.firstElement();
	}

	/**
	 * The user memberships of project projectId in role roleId.
	 */
	public Vector<ProjectUserMember> findUserMembersForRole(AppContext ctx, String projectId, String roleId,
			boolean applyDeletedFlag) throws SQLException
	{
		return loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.ROLE_ID + " = ?", applyDeletedFlag,
				projectId, roleId);
	}

	/**
	 * The memberships of user userId in project projectId, with or without role.
	 */
	public Vector<ProjectUserMember> findProjectUserMembersOfUser(AppContext ctx, String userId, String projectId,
			boolean applyDeletedFlag) throws SQLException
	{
		return loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.USER_ID + " = ?", applyDeletedFlag,
				projectId, userId);
	}

	/**
	 * Same as findProjectUserMembersOfUser, through the fetch handler.
	 */
	public FetchResult<Vector<ProjectUserMember>> findProjectUserMembersOfUser(FetchHandler fh, AppContext ctx,
			String userId, String projectId, boolean applyDeletedFlag)
	{
		return fh.requestItem(ctx, new Triplet<String, String, Boolean>(userId, projectId, applyDeletedFlag),
				new Fetcher<AppContext, Triplet<String, String, Boolean>, Vector<ProjectUserMember>>() {
					@Override
					public String getBulkIdentifier()
					{
						return ProjectUserMemberDB.class.getName() + ":findProjectUserMembersOfUser";
					}

					@Override
					public Map<Triplet<String, String, Boolean>, Vector<ProjectUserMember>> load(AppContext c,
							List<Triplet<String, String, Boolean>> keys) throws Exception
					{
						Map<Triplet<String, String, Boolean>, Vector<ProjectUserMember>> result = new HashMap<>();
						for (Triplet<String, String, Boolean> key : keys)
							result.put(key, findProjectUserMembersOfUser(c, key.getA(), key.getB(), key.getC()));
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
