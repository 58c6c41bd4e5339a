package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Loads and saves the permissions of project group members on folders (table Folder_Group_Permissions). The view
 * Group_Folder_PermissionsQ names the permission columns PR_*, the group's G_* and the folder's F_*.
 */
public class FolderGroupPermissionDB extends FolderMemberPermissionDB<FolderGroupPermission>
{
	public static final String TABLENAME = "Folder_Group_Permissions";

	public static class Columns extends FolderMemberPermissionDB.Columns
	{
		public static final String MEMBER_ID = "Group_Member_Id";
		public static final String GROUP_ID = "Group_Id";
	}

	public FolderGroupPermissionDB()
	{
		super(TABLENAME, Columns.MEMBER_ID, Columns.GROUP_ID);
	}

	@Override
	protected FolderGroupPermission newPermission()
	{
		return new FolderGroupPermission();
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

	/**
	 * The permissions given on folder folderId; with applyDeletedFlag only the undeleted ones.
	 */
	public List<FolderGroupPermission> loadFolderGroupPermission(AppContext ctx, String folderId, boolean applyDeletedFlag) throws SQLException
	{
		return loadByFolder(ctx, folderId, applyDeletedFlag);
	}

	/**
	 * The undeleted permission given to the group groupId itself on folder folderId. The result is not
	 * loaded when there is none.
	 */
	public FolderGroupPermission findFolderGroupPermission(AppContext ctx, String groupId, String folderId) throws SQLException
	{
		return findByOwner(ctx, groupId, folderId);
	}
}
