package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Loads and saves the permissions of project group members (table Project_Group_Permissions).
 * The views name the permission columns PR_* (Group_PermissionsQ) and the group's G_*.
 */
public class ProjectGroupPermissionDB extends ProjectMemberPermissionDB<ProjectGroupPermission>
{
	public static final String TABLENAME = "Project_Group_Permissions";

	public static class Columns extends ProjectMemberPermissionDB.Columns
	{
		public static final String MEMBER_ID = "Group_Member_Id";
		public static final String GROUP_ID = "Group_Id";
	}

	public ProjectGroupPermissionDB()
	{
		super(TABLENAME, Columns.MEMBER_ID);
	}

	@Override
	protected ProjectGroupPermission newPermission()
	{
		return new ProjectGroupPermission();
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

	/**
	 * The permission (not deleted) of group groupId in project projectId. The result is not loaded
	 * when there is none.
	 */
	public ProjectGroupPermission findGroupPermission(AppContext ctx, String groupId, String projectId) throws SQLException
	{
		return loadFirst(ctx, Columns.GROUP_ID + " = ? AND " + Columns.PROJECT_ID + " = ? AND " + DELETED + " = ?", groupId, projectId, false);
	}

	/**
	 * The permissions given in project projectId; with applyDeletedFlag only the undeleted ones.
	 */
	public List<ProjectGroupPermission> loadProjectGroupPermission(AppContext ctx, String projectId, boolean applyDeletedFlag) throws SQLException
	{
		return loadByProject(ctx, projectId, applyDeletedFlag);
	}
}
