package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the permissions of project group members on folders (table Folder_Group_Permissions). The view
 * Group_Folder_PermissionsQ names the permission columns PR_*, the group's G_* and the folder's F_*.
 */
public class FolderGroupPermissionDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(FolderGroupPermissionDB.class);
	public static final String TABLENAME = "Folder_Group_Permissions";
	public static final String VIEW_PREFIX = "PR_";

	public static class Columns
	{
		public static final String MEMBER_ID = "Group_Member_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
		public static final String GROUP_ID = "Group_Id";
	}

	/** The permission columns of the folder permission tables. */
	private static final String V = "V", A = "A", U = "U", D = "D", CH = "CH", SA = "SA", DL = "DL", CA = "CA";

	/**
	 * Reads the folder permission columns (prefix + V, A, ...) of the current row. Change task and
	 * change BOM are project permissions and stay off.
	 */
	static Permission readFolderPermission(ResultSet rs, String prefix) throws SQLException
	{
		Permission perm = new Permission();
		perm.setView(JdbcUtility.getBoolean(rs, prefix + V));
		perm.setAdd(JdbcUtility.getBoolean(rs, prefix + A));
		perm.setUpdate(JdbcUtility.getBoolean(rs, prefix + U));
		perm.setDelete(JdbcUtility.getBoolean(rs, prefix + D));
		perm.setCheckin(JdbcUtility.getBoolean(rs, prefix + CH));
		perm.setStartStopApproval(JdbcUtility.getBoolean(rs, prefix + SA));
		perm.setDownload(JdbcUtility.getBoolean(rs, prefix + DL));
		perm.setChangeApproval(JdbcUtility.getBoolean(rs, prefix + CA));
		return perm;
	}

	static void setupFolderPermission(SqlUpdateFormatter formatter, Permission perm)
	{
		formatter.addBooleanField(V, perm.isView());
		formatter.addBooleanField(A, perm.isAdd());
		formatter.addBooleanField(U, perm.isUpdate());
		formatter.addBooleanField(D, perm.isDelete());
		formatter.addBooleanField(CH, perm.isCheckin());
		formatter.addBooleanField(SA, perm.isStartStopApproval());
		formatter.addBooleanField(DL, perm.isDownload());
		formatter.addBooleanField(CA, perm.isChangeApproval());
	}

	/**
	 * Reads the F_* folder columns of a permission view row into folder.
	 */
	static void readViewFolder(ResultSet rs, Folder folder) throws SQLException
	{
		folder.setObjectID(JdbcUtility.getID(rs, FolderDB.ViewColumns.FOLDER_ID));
		folder.setDeleted(JdbcUtility.getBoolean(rs, FolderDB.ViewColumns.FOLDER_DELETED));
		folder.setModTimeStamp(rs.getTimestamp(FolderDB.ViewColumns.FOLDER_LAST_MODIFIED));
		folder.setName(JdbcUtility.getString(rs, FolderDB.ViewColumns.FOLDER_NAME));
		folder.setDescription(JdbcUtility.getString(rs, FolderDB.ViewColumns.FOLDER_DESCRIPTION));
		folder.setEncodedThumbnailUrl(JdbcUtility.getString(rs, FolderDB.ViewColumns.FOLDER_THUMBNAIL_URL));
		folder.setThumbnailRemoteID(JdbcUtility.getID(rs, FolderDB.ViewColumns.FOLDER_THUMBNAIL_REMOTE_ID));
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
			FolderGroupPermission perm = (FolderGroupPermission) object;
			perm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			perm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			perm.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
			perm.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			perm.setPerm(readFolderPermission(rs, ""));
		}
		return retval;
	}

	/**
	 * Reads a Group_Folder_PermissionsQ row: the permission (PR_*) into perm, the group (G_*) into group and the
	 * folder (F_*) into folder. False when the row has no permission.
	 */
	protected boolean loadDataFromView(ResultSet rs, FolderGroupPermission perm, Group group, Folder folder) throws SQLException
	{
		perm.setObjectID(JdbcUtility.getID(rs, VIEW_PREFIX + ID));
		perm.setDeleted(JdbcUtility.getBoolean(rs, VIEW_PREFIX + DELETED));
		perm.setModTimeStamp(rs.getTimestamp(VIEW_PREFIX + LAST_MODIFIED));
		perm.setMemberID(JdbcUtility.getID(rs, VIEW_PREFIX + "Member_Id"));
		perm.setProjectID(JdbcUtility.getID(rs, VIEW_PREFIX + "Project_id"));
		perm.setFolderID(JdbcUtility.getID(rs, VIEW_PREFIX + "Folder_id"));
		perm.setGroupID(JdbcUtility.getID(rs, VIEW_PREFIX + "Group_Id"));
		perm.setPerm(readFolderPermission(rs, VIEW_PREFIX));
		new GroupDB().loadDataFromView(rs, group);
		readViewFolder(rs, folder);
		folder.setProjectID(perm.getProjectID());
		return null != perm.getObjectID() && perm.getObjectID().length() > 0;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		FolderGroupPermission perm = (FolderGroupPermission) object;
		formatter.addIdField(Columns.MEMBER_ID, perm.getMemberID());
		formatter.addIdField(Columns.PROJECT_ID, perm.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, perm.getFolderID());
		formatter.addIdField(Columns.GROUP_ID, perm.getGroupID());
		setupFolderPermission(formatter, perm.getPerm());
		formatter.addBooleanField(DELETED, perm.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Runs the select on TABLENAME restricted by where (with ? for values) and returns the loaded
	 * permissions.
	 */
	protected List<FolderGroupPermission> select(AppContext ctx, String where, Object... values) throws SQLException
	{
		List<FolderGroupPermission> result = new ArrayList<>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addStatementWhereField(where);
		String statementString = formatter.getStatement();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					FolderGroupPermission perm = new FolderGroupPermission();
					if (loadData(rs, perm)) {
						perm.successfulUpdate();
						result.add(perm);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return result;
	}

	/**
	 * The permissions given on folder folderId; with applyDeletedFlag only the undeleted ones.
	 */
	public List<FolderGroupPermission> loadFolderGroupPermission(AppContext ctx, String folderId, boolean applyDeletedFlag) throws SQLException
	{
		return applyDeletedFlag
				? select(ctx, Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", folderId, false)
				: select(ctx, Columns.FOLDER_ID + " = ?", folderId);
	}

	/**
	 * The permission of the project group member memberId on folder folderId; with applyDeletedFlag a
	 * deleted one is not found. The result is not loaded when there is none.
	 */
	public FolderGroupPermission loadFolderMemberPermission(AppContext ctx, String memberId, String folderId, boolean applyDeletedFlag)
			throws SQLException
	{
		List<FolderGroupPermission> found = applyDeletedFlag
				? select(ctx, Columns.MEMBER_ID + " = ? AND " + Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", memberId, folderId, false)
				: select(ctx, Columns.MEMBER_ID + " = ? AND " + Columns.FOLDER_ID + " = ?", memberId, folderId);
		return found.isEmpty() ? new FolderGroupPermission() : found.get(0);
	}

	/**
	 * The undeleted permission given to the group groupId itself on folder folderId. The result is not
	 * loaded when there is none.
	 */
	public FolderGroupPermission findFolderGroupPermission(AppContext ctx, String groupId, String folderId) throws SQLException
	{
		List<FolderGroupPermission> found = select(ctx,
				Columns.GROUP_ID + " = ? AND " + Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", groupId, folderId, false);
		return found.isEmpty() ? new FolderGroupPermission() : found.get(0);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
