package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the permissions of project user members on folders (table Folder_User_Permissions). The view
 * User_Folder_PermissionsQ names the permission columns PR_*, the user's U_* and the folder's F_*.
 */
public class FolderUserPermissionDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(FolderUserPermissionDB.class);
	public static final String TABLENAME = "Folder_User_Permissions";
	public static final String VIEW_PREFIX = "PR_";

	public static class Columns
	{
		public static final String MEMBER_ID = "User_Member_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
		public static final String USER_ID = "User_Id";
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
			FolderUserPermission perm = (FolderUserPermission) object;
			perm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			perm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			perm.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
			perm.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			perm.setPerm(readFolderPermission(rs, ""));
		}
		return retval;
	}

	/**
	 * Reads a User_Folder_PermissionsQ row: the permission (PR_*) into perm, the user (U_*) into user and the
	 * folder (F_*) into folder. False when the row has no permission.
	 */
	protected boolean loadDataFromView(ResultSet rs, FolderUserPermission perm, User user, Folder folder) throws SQLException
	{
		perm.setObjectID(JdbcUtility.getID(rs, VIEW_PREFIX + ID));
		perm.setDeleted(JdbcUtility.getBoolean(rs, VIEW_PREFIX + DELETED));
		perm.setModTimeStamp(rs.getTimestamp(VIEW_PREFIX + LAST_MODIFIED));
		perm.setMemberID(JdbcUtility.getID(rs, VIEW_PREFIX + "Member_Id"));
		perm.setProjectID(JdbcUtility.getID(rs, VIEW_PREFIX + "Project_id"));
		perm.setFolderID(JdbcUtility.getID(rs, VIEW_PREFIX + "Folder_id"));
		perm.setUserID(JdbcUtility.getID(rs, VIEW_PREFIX + "User_Id"));
		perm.setPerm(readFolderPermission(rs, VIEW_PREFIX));
		new UserDB().loadDataFromView(rs, user);
		readViewFolder(rs, folder);
		folder.setProjectID(perm.getProjectID());
		return null != perm.getObjectID() && perm.getObjectID().length() > 0;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		FolderUserPermission perm = (FolderUserPermission) object;
		formatter.addIdField(Columns.MEMBER_ID, perm.getMemberID());
		formatter.addIdField(Columns.PROJECT_ID, perm.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, perm.getFolderID());
		formatter.addIdField(Columns.USER_ID, perm.getUserID());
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
	protected List<FolderUserPermission> select(AppContext ctx, String where, Object... values) throws SQLException
	{
		List<FolderUserPermission> result = new ArrayList<>();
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
					FolderUserPermission perm = new FolderUserPermission();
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
	public List<FolderUserPermission> loadFolderUserPermission(AppContext ctx, String folderId, boolean applyDeletedFlag) throws SQLException
	{
		return applyDeletedFlag
				? select(ctx, Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", folderId, false)
				: select(ctx, Columns.FOLDER_ID + " = ?", folderId);
	}

	/**
	 * The permission of the project user member memberId on folder folderId; with applyDeletedFlag a
	 * deleted one is not found. The result is not loaded when there is none.
	 */
	public FolderUserPermission loadFolderMemberPermission(AppContext ctx, String memberId, String folderId, boolean applyDeletedFlag)
			throws SQLException
	{
		List<FolderUserPermission> found = applyDeletedFlag
				? select(ctx, Columns.MEMBER_ID + " = ? AND " + Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", memberId, folderId, false)
				: select(ctx, Columns.MEMBER_ID + " = ? AND " + Columns.FOLDER_ID + " = ?", memberId, folderId);
		return found.isEmpty() ? new FolderUserPermission() : found.get(0);
	}

	/**
	 * The undeleted permission given to the user userId itself on folder folderId. The result is not
	 * loaded when there is none.
	 */
	public FolderUserPermission findFolderUserPermission(AppContext ctx, String userId, String folderId) throws SQLException
	{
		List<FolderUserPermission> found = select(ctx,
				Columns.USER_ID + " = ? AND " + Columns.FOLDER_ID + " = ? AND " + DELETED + " = ?", userId, folderId, false);
		return found.isEmpty() ? new FolderUserPermission() : found.get(0);
	}

	/**
	 * Same as loadFolderMemberPermission, through the fetch handler.
	 */
	public FetchResult<FolderUserPermission> loadFolderMemberPermission(FetchHandler fh, AppContext ctx, String memberId,
			String folderId, boolean applyDeletedFlag)
	{
		return fh.requestItem(ctx, new Triplet<String, String, Boolean>(memberId, folderId, applyDeletedFlag),
				new Fetcher<AppContext, Triplet<String, String, Boolean>, FolderUserPermission>() {
					@Override
					public String getBulkIdentifier()
					{
						return FolderUserPermissionDB.class.getName() + ":loadFolderMemberPermission";
					}

					@Override
					public Map<Triplet<String, String, Boolean>, FolderUserPermission> load(AppContext c,
							List<Triplet<String, String, Boolean>> keys) throws Exception
					{
						Map<Triplet<String, String, Boolean>, FolderUserPermission> result = new HashMap<>();
						for (Triplet<String, String, Boolean> key : keys)
							result.put(key, loadFolderMemberPermission(c, key.getA(), key.getB(), key.getC()));
						return result;
					}
				});
	}

	/**
	 * Same as findFolderUserPermission, through the fetch handler.
	 */
	public FetchResult<FolderUserPermission> findFolderUserPermission(FetchHandler fh, AppContext ctx, String userId, String folderId)
	{
		return fh.requestItem(ctx, new Pair<String, String>(userId, folderId),
				new Fetcher<AppContext, Pair<String, String>, FolderUserPermission>() {
					@Override
					public String getBulkIdentifier()
					{
						return FolderUserPermissionDB.class.getName() + ":findFolderUserPermission";
					}

					@Override
					public Map<Pair<String, String>, FolderUserPermission> load(AppContext c, List<Pair<String, String>> keys)
							throws Exception
					{
						Map<Pair<String, String>, FolderUserPermission> result = new HashMap<>();
						for (Pair<String, String> key : keys)
							result.put(key, findFolderUserPermission(c, key.getLeft(), key.getRight()));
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
