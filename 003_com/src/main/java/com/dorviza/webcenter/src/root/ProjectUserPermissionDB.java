package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the permissions of project user members (table Project_User_Permissions). The
 * views name the permission columns PR_* (User_PermissionsQ) and the user's U_*.
 */
public class ProjectUserPermissionDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectUserPermissionDB.class);
	public static final String TABLENAME = "Project_User_Permissions";
	public static final String VIEW_PREFIX = "PR_";

	public static class Columns
	{
		public static final String MEMBER_ID = "User_Member_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String USER_ID = "User_Id";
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
			ProjectUserPermission userPerm = (ProjectUserPermission) object;
			userPerm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			userPerm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			userPerm.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			userPerm.setPerm(ProjectGroupPermissionDB.readPermission(rs, ""));
		}
		return retval;
	}

	/**
	 * Reads a User_PermissionsQ row: the permission (PR_*) into userPerm and the user (U_*) into
	 * user. False when the row has no permission.
	 */
	protected boolean loadDataFromView(ResultSet rs, ProjectUserPermission userPerm, User user) throws SQLException
	{
		userPerm.setObjectID(JdbcUtility.getID(rs, VIEW_PREFIX + ID));
		userPerm.setDeleted(JdbcUtility.getBoolean(rs, VIEW_PREFIX + DELETED));
		userPerm.setModTimeStamp(rs.getTimestamp(VIEW_PREFIX + LAST_MODIFIED));
		userPerm.setMemberID(JdbcUtility.getID(rs, VIEW_PREFIX + "Member_Id"));
		userPerm.setProjectID(JdbcUtility.getID(rs, VIEW_PREFIX + "Project_id"));
		userPerm.setUserID(JdbcUtility.getID(rs, VIEW_PREFIX + Columns.USER_ID));
		userPerm.setPerm(ProjectGroupPermissionDB.readPermission(rs, VIEW_PREFIX));
		new UserDB().loadDataFromView(rs, user);
		return null != userPerm.getObjectID() && userPerm.getObjectID().length() > 0;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectUserPermission userPerm = (ProjectUserPermission) object;
		formatter.addIdField(Columns.MEMBER_ID, userPerm.getMemberID());
		formatter.addIdField(Columns.PROJECT_ID, userPerm.getProjectID());
		formatter.addIdField(Columns.USER_ID, userPerm.getUserID());
		ProjectGroupPermissionDB.setupPermission(formatter, userPerm.getPerm());
		formatter.addBooleanField(DELETED, userPerm.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The permission of the project user member memberId; with applyDeletedFlag a deleted one is
	 * not found. The result is not loaded when there is none.
	 */
	public ProjectUserPermission loadProjectMemberPermission(AppContext ctx, String memberId, boolean applyDeletedFlag)
			throws SQLException
	{
		ProjectUserPermission userPerm = new ProjectUserPermission();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		String statementString = formatter.getStatement() + " WHERE " + Columns.MEMBER_ID + " = ?"
				+ (applyDeletedFlag ? " AND " + DELETED + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, memberId);
			if (applyDeletedFlag)
				pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next() && loadData(rs, userPerm))
					userPerm.successfulUpdate();
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return userPerm;
	}

	/**
	 * Same as loadProjectMemberPermission, through the fetch handler.
	 */
	public FetchResult<ProjectUserPermission> loadProjectMemberPermission(FetchHandler fh, AppContext ctx, String memberId,
			boolean applyDeletedFlag)
	{
		return fh.requestItem(ctx, new Pair<String, Boolean>(memberId, applyDeletedFlag),
				new Fetcher<AppContext, Pair<String, Boolean>, ProjectUserPermission>() {
					@Override
					public String getBulkIdentifier()
					{
						return ProjectUserPermissionDB.class.getName() + ":loadProjectMemberPermission";
					}

					@Override
					public Map<Pair<String, Boolean>, ProjectUserPermission> load(AppContext c, List<Pair<String, Boolean>> keys)
							throws Exception
					{
						Map<Pair<String, Boolean>, ProjectUserPermission> result = new HashMap<>();
						for (Pair<String, Boolean> key : keys)
							result.put(key, loadProjectMemberPermission(c, key.getLeft(), key.getRight()));
						return result;
					}
				});
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
