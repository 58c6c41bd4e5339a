package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the permissions of project group members (table Project_Group_Permissions).
 * The views name the permission columns PR_* (Group_PermissionsQ) and the group's G_*.
 */
public class ProjectGroupPermissionDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectGroupPermissionDB.class);
	public static final String TABLENAME = "Project_Group_Permissions";
	public static final String VIEW_PREFIX = "PR_";

	public static class Columns
	{
		public static final String MEMBER_ID = "Group_Member_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String GROUP_ID = "Group_Id";
	}

	/** The permission columns, in the order of the bits of Permission.Position. */
	private static final String[] PERMISSION_COLUMNS = { "V", "A", "U", "D", "CH", "SA", "DL", "T", null, "CA", "CB" };

	/**
	 * Reads the permission columns (prefix + V, A, ...) of the current row.
	 */
	static Permission readPermission(ResultSet rs, String prefix) throws SQLException
	{
		Permission perm = new Permission();
		perm.setView(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.VIEW]));
		perm.setAdd(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.ADD]));
		perm.setUpdate(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.UPDATE]));
		perm.setDelete(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.DELETE]));
		perm.setCheckin(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.CHECKIN]));
		perm.setStartStopApproval(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.STARTSTOPAPPROVAL]));
		perm.setDownload(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.DOWNLOAD]));
		perm.setChangeTask(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.CHANGETASK]));
		perm.setChangeApproval(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.CHANGEAPPROVAL]));
		perm.setChangeBOM(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[Permission.Position.CHANGEBOM]));
		return perm;
	}

	/**
	 * Adds the permission columns of perm to an insert or update.
	 */
	static void setupPermission(SqlUpdateFormatter formatter, Permission perm)
	{
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.VIEW], perm.isView());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.ADD], perm.isAdd());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.UPDATE], perm.isUpdate());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.DELETE], perm.isDelete());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.CHECKIN], perm.isCheckin());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.STARTSTOPAPPROVAL], perm.isStartStopApproval());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.DOWNLOAD], perm.isDownload());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.CHANGETASK], perm.isChangeTask());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.CHANGEAPPROVAL], perm.isChangeApproval());
		formatter.addBooleanField(PERMISSION_COLUMNS[Permission.Position.CHANGEBOM], perm.isChangeBOM());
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
			ProjectGroupPermission groupPerm = (ProjectGroupPermission) object;
			groupPerm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			groupPerm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			groupPerm.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			groupPerm.setPerm(readPermission(rs, ""));
		}
		return retval;
	}

	/**
	 * Reads a Group_PermissionsQ row: the permission (PR_*) into groupPerm and the group (G_*) into
	 * group. False when the row has no permission.
	 */
	protected boolean loadDataFromView(ResultSet rs, ProjectGroupPermission groupPerm, Group group) throws SQLException
	{
		groupPerm.setObjectID(JdbcUtility.getID(rs, VIEW_PREFIX + ID));
		groupPerm.setDeleted(JdbcUtility.getBoolean(rs, VIEW_PREFIX + DELETED));
		groupPerm.setModTimeStamp(rs.getTimestamp(VIEW_PREFIX + LAST_MODIFIED));
		groupPerm.setMemberID(JdbcUtility.getID(rs, VIEW_PREFIX + "Member_id"));
		groupPerm.setProjectID(JdbcUtility.getID(rs, VIEW_PREFIX + "Project_id"));
		groupPerm.setGroupID(JdbcUtility.getID(rs, VIEW_PREFIX + Columns.GROUP_ID));
		groupPerm.setPerm(readPermission(rs, VIEW_PREFIX));
		new GroupDB().loadDataFromView(rs, group);
		return null != groupPerm.getObjectID() && groupPerm.getObjectID().length() > 0;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectGroupPermission groupPerm = (ProjectGroupPermission) object;
		formatter.addIdField(Columns.MEMBER_ID, groupPerm.getMemberID());
		formatter.addIdField(Columns.PROJECT_ID, groupPerm.getProjectID());
		formatter.addIdField(Columns.GROUP_ID, groupPerm.getGroupID());
		setupPermission(formatter, groupPerm.getPerm());
		formatter.addBooleanField(DELETED, groupPerm.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The permission of the project group member memberId; with applyDeletedFlag a deleted one is
	 * not found. The result is not loaded when there is none.
	 */
	public ProjectGroupPermission loadProjectMemberPermission(AppContext ctx, String memberId, boolean applyDeletedFlag)
			throws SQLException
	{
		ProjectGroupPermission groupPerm = new ProjectGroupPermission();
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
				if (rs.next() && loadData(rs, groupPerm))
					groupPerm.successfulUpdate();
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return groupPerm;
	}

	/**
	 * The permission (not deleted) of group groupId in project projectId. The result is not loaded
	 * when there is none.
	 */
	public ProjectGroupPermission findGroupPermission(AppContext ctx, String groupId, String projectId) throws SQLException
	{
		ProjectGroupPermission groupPerm = new ProjectGroupPermission();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		String statementString = formatter.getStatement() + " WHERE " + Columns.GROUP_ID + " = ? AND " + Columns.PROJECT_ID + " = ? AND "
				+ DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, groupId);
			pstmt.setString(2, projectId);
			pstmt.setBoolean(3, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next() && loadData(rs, groupPerm))
					groupPerm.successfulUpdate();
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return groupPerm;
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
