package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Loads and saves the permissions of project members (users or groups) on folders, one table a
 * member kind. The member's view names the permission columns PR_* and the folder's F_*.
 */
public abstract class FolderMemberPermissionDB<P extends BaseObject> extends BaseObjectDB implements IDestroy
{
	public static final String VIEW_PREFIX = "PR_";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
	}

	/** The permission columns of the folder permission tables. */
	private static final String V = "V", A = "A", U = "U", D = "D", CH = "CH", SA = "SA", DL = "DL", CA = "CA";

	private final String tableName;
	private final String memberColumn;
	private final String ownerColumn;

	protected FolderMemberPermissionDB(String tableName, String memberColumn, String ownerColumn)
	{
		this.tableName = tableName;
		this.memberColumn = memberColumn;
		this.ownerColumn = ownerColumn;
	}

	/** A new, not loaded permission. */
	protected abstract P newPermission();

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
		return tableName;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, tableName, Id, base);
	}

	/**
	 * Runs the select on the table restricted by where (with ? for values) and returns the loaded
	 * permissions.
	 */
	protected List<P> select(AppContext ctx, String where, Object... values) throws SQLException
	{
		return loadRows(ctx, tableName, this::newPermission, " WHERE " + where, false, values);
	}

	/**
	 * The permissions given on folder folderId; with applyDeletedFlag only the undeleted ones.
	 */
	protected List<P> loadByFolder(AppContext ctx, String folderId, boolean applyDeletedFlag) throws SQLException
	{
		return applyDeletedFlag
				? select(ctx, Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", folderId, false)
				: select(ctx, Columns.FOLDER_ID + " = ?", folderId);
	}

	/**
	 * The permission of the project member memberId on folder folderId; with applyDeletedFlag a
	 * deleted one is not found. The result is not loaded when there is none.
	 */
	public P loadFolderMemberPermission(AppContext ctx, String memberId, String folderId, boolean applyDeletedFlag)
			throws SQLException
	{
		List<P> found = applyDeletedFlag
				? select(ctx, memberColumn + " = ? AND " + Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", memberId, folderId, false)
				: select(ctx, memberColumn + " = ? AND " + Columns.FOLDER_ID + " = ?", memberId, folderId);
		return found.isEmpty() ? newPermission() : found.get(0);
	}

	/**
	 * The undeleted permission given to the user or group ownerId itself on folder folderId. The
	 * result is not loaded when there is none.
	 */
	protected P findByOwner(AppContext ctx, String ownerId, String folderId) throws SQLException
	{
		List<P> found = select(ctx,
				ownerColumn + " = ? AND " + Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", ownerId, folderId, false);
		return found.isEmpty() ? newPermission() : found.get(0);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, tableName);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, tableName);
	}
}
