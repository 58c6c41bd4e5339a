/*
 * Maps folder permissions of project user members between the Folder_User_Permissions table and
 * FolderUserPermission objects, building on the shared FolderMemberPermissionDB logic. loadData
 * and setupData are the read and write hooks for the table's own columns. loadDataFromView fills a
 * permission, a user and a folder from one view row at once. The lookup methods delegate to
 * superclass queries. The FetchHandler overloads wrap a direct lookup in a Fetcher; the handler
 * calls it with a list of keys, and each key is answered by its own lookup.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and saves the permissions of project user members on folders (table Folder_User_Permissions). The view
 * User_Folder_PermissionsQ names the permission columns PR_*, the user's U_* and the folder's F_*.
 */
public class FolderUserPermissionDB extends FolderMemberPermissionDB<FolderUserPermission>
{
	public static final String TABLENAME = "Folder_User_Permissions";

	public static class Columns extends FolderMemberPermissionDB.Columns
	{
		public static final String MEMBER_ID = "User_Member_Id";
		public static final String USER_ID = "User_Id";
	}

	public FolderUserPermissionDB()
	{
		// Hands the table name and the member and user id column names to the superclass.
		super(TABLENAME, Columns.MEMBER_ID, Columns.USER_ID);
	}

	@Override
	protected FolderUserPermission newPermission()
	{
		return new FolderUserPermission();
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		// The subclass fields are read only when the superclass load succeeded; on false the
		// object is left as the superclass left it.
		if (retval) {
			FolderUserPermission perm = (FolderUserPermission) object;
			perm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			perm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			perm.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
			perm.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			// Reads the permission columns with no prefix, whereas loadDataFromView reads the same
			// columns under VIEW_PREFIX.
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
		// All permission fields are read under VIEW_PREFIX, while UserDB and readViewFolder read
		// the user and folder columns of the same row.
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
		// The folder's project id is taken from the permission rather than read for the folder
		// itself.
		folder.setProjectID(perm.getProjectID());
		// The user and folder are filled before this check, so a row with a null or empty
		// permission id still yields them while the method returns false.
		return null != perm.getObjectID() && perm.getObjectID().length() > 0;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// Writes the same columns that loadData reads, with the permission columns added by
		// setupFolderPermission and the deleted flag last.
		FolderUserPermission perm = (FolderUserPermission) object;
		formatter.addIdField(Columns.MEMBER_ID, perm.getMemberID());
		formatter.addIdField(Columns.PROJECT_ID, perm.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, perm.getFolderID());
		formatter.addIdField(Columns.USER_ID, perm.getUserID());
		setupFolderPermission(formatter, perm.getPerm());
		formatter.addBooleanField(DELETED, perm.isDeleted());
	}

	/**
	 * The permissions given on folder folderId; with applyDeletedFlag only the undeleted ones.
	 */
	public List<FolderUserPermission> loadFolderUserPermission(AppContext ctx, String folderId, boolean applyDeletedFlag) throws SQLException
	{
		return loadByFolder(ctx, folderId, applyDeletedFlag);
	}

	/**
	 * The undeleted permission given to the user userId itself on folder folderId. The result is not
	 * loaded when there is none.
	 */
	public FolderUserPermission findFolderUserPermission(AppContext ctx, String userId, String folderId) throws SQLException
	{
		return findByOwner(ctx, userId, folderId);
	}

	/**
	 * Same as loadFolderMemberPermission, through the fetch handler.
	 */
	public FetchResult<FolderUserPermission> loadFolderMemberPermission(FetchHandler fh, AppContext ctx, String memberId,
			String folderId, boolean applyDeletedFlag)
	{
		// Member id, folder id and deleted flag are packed into one Triplet, so the handler tracks
		// each request as a single key.
		return fh.requestItem(ctx, new Triplet<String, String, Boolean>(memberId, folderId, applyDeletedFlag),
				new Fetcher<AppContext, Triplet<String, String, Boolean>, FolderUserPermission>() {
					@Override
					public String getBulkIdentifier()
					{
						// Class name plus method name keeps this identifier distinct from the one
						// used by the findFolderUserPermission fetcher.
						return FolderUserPermissionDB.class.getName() + ":loadFolderMemberPermission";
					}

					@Override
					public Map<Triplet<String, String, Boolean>, FolderUserPermission> load(AppContext c,
							List<Triplet<String, String, Boolean>> keys) throws Exception
					{
						Map<Triplet<String, String, Boolean>, FolderUserPermission> result = new HashMap<>();
						// Each key is answered by its own call to the context overload, so a batch
						// of n keys runs n lookups. Every key gets a map entry holding whatever
						// that call returns.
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
						// As above, one findFolderUserPermission call runs per userId and folderId
						// pair, with the pair as the map key.
						for (Pair<String, String> key : keys)
							result.put(key, findFolderUserPermission(c, key.getLeft(), key.getRight()));
						return result;
					}
				});
	}
}
