/*
 * Maps ProjectUserPermission objects to and from the user permission table, on top of the generic
 * member-permission persistence of its base class. The constructor hands the base the table and
 * member-ID column, newPermission supplies the object type, loadData and setupData read and write
 * plain table rows, and loadDataFromView reads view rows that carry a user as well.
 * loadProjectMemberPermission is routed through a FetchHandler whose fetcher receives a list of
 * keys and loads them together. loadProjectUserPermission forwards to the base loadByProject.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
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
 * Loads and saves the permissions of project user members (table Project_User_Permissions). The
 * views name the permission columns PR_* (User_PermissionsQ) and the user's U_*.
 */
public class ProjectUserPermissionDB extends ProjectMemberPermissionDB<ProjectUserPermission>
{
	public static final String TABLENAME = "Project_User_Permissions";

	public static class Columns extends ProjectMemberPermissionDB.Columns
	{
		public static final String MEMBER_ID = "User_Member_Id";
		public static final String USER_ID = "User_Id";
	}

	public ProjectUserPermissionDB()
	{
		// Gives the base class the table and the column that identifies the member for this kind
		// of permission.
		super(TABLENAME, Columns.MEMBER_ID);
	}

	@Override
	protected ProjectUserPermission newPermission()
	{
		return new ProjectUserPermission();
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		// Only when the base has read the common columns (true) are the user-specific columns
		// filled in; on false the object keeps its earlier values.
		boolean retval = super.loadData(rs, object);
		if (retval) {
			ProjectUserPermission userPerm = (ProjectUserPermission) object;
			userPerm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			userPerm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			userPerm.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			// The empty prefix reads the unprefixed permission columns of the table, whereas the
			// view path uses VIEW_PREFIX.
			userPerm.setPerm(readPermission(rs, ""));
		}
		return retval;
	}

	/**
	 * Reads a User_PermissionsQ row: the permission (PR_*) into userPerm and the user (U_*) into
	 * user. False when the row has no permission.
	 */
	protected boolean loadDataFromView(ResultSet rs, ProjectUserPermission userPerm, User user) throws SQLException
	{
		// The ID, deleted flag and timestamp are read here with the view prefix, because this path
		// does not go through super.loadData.
		userPerm.setObjectID(JdbcUtility.getID(rs, VIEW_PREFIX + ID));
		userPerm.setDeleted(JdbcUtility.getBoolean(rs, VIEW_PREFIX + DELETED));
		userPerm.setModTimeStamp(rs.getTimestamp(VIEW_PREFIX + LAST_MODIFIED));
		userPerm.setMemberID(JdbcUtility.getID(rs, VIEW_PREFIX + "Member_Id"));
		userPerm.setProjectID(JdbcUtility.getID(rs, VIEW_PREFIX + "Project_id"));
		userPerm.setUserID(JdbcUtility.getID(rs, VIEW_PREFIX + Columns.USER_ID));
		userPerm.setPerm(readPermission(rs, VIEW_PREFIX));
		// The user is read from the same row before the check below, so the caller's user object
		// is filled even when the method returns false.
		new UserDB().loadDataFromView(rs, user);
		// A null or empty permission ID means the row carries no permission.
		return null != userPerm.getObjectID() && userPerm.getObjectID().length() > 0;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectUserPermission userPerm = (ProjectUserPermission) object;
		formatter.addIdField(Columns.MEMBER_ID, userPerm.getMemberID());
		formatter.addIdField(Columns.PROJECT_ID, userPerm.getProjectID());
		formatter.addIdField(Columns.USER_ID, userPerm.getUserID());
		setupPermission(formatter, userPerm.getPerm());
		// The deleted flag is written on every save, so saving a deleted permission keeps it
		// marked as deleted.
		formatter.addBooleanField(DELETED, userPerm.isDeleted());
	}

	/**
	 * Same as loadProjectMemberPermission, through the fetch handler.
	 */
	public FetchResult<ProjectUserPermission> loadProjectMemberPermission(FetchHandler fh, AppContext ctx, String memberId,
			boolean applyDeletedFlag)
	{
		// The key pairs the member ID with the deleted-flag choice, so one member asked for with
		// and without the flag gives two separate entries.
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
						// Each key is loaded by the overload that takes the context directly, one
						// call per key, and the result map is keyed by the same pair the caller
						// requested; any exception ends the whole batch.
						for (Pair<String, Boolean> key : keys)
							result.put(key, loadProjectMemberPermission(c, key.getLeft(), key.getRight()));
						return result;
					}
				});
	}

	/**
	 * The permissions given in project projectId; with applyDeletedFlag only the undeleted ones.
	 */
	public List<ProjectUserPermission> loadProjectUserPermission(AppContext ctx, String projectId, boolean applyDeletedFlag) throws SQLException
	{
		return loadByProject(ctx, projectId, applyDeletedFlag);
	}
}
