package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Loads and saves the permissions of project members, one table a member kind (users or groups).
 * The views name the permission columns PR_*.
 */
public abstract class ProjectMemberPermissionDB<P extends BaseObject> extends BaseObjectDB implements IDestroy
{
	public static final String VIEW_PREFIX = "PR_";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
	}

	/** The permission columns, in the order of the bits of Permission.Position. */
	private static final String[] PERMISSION_COLUMNS = { "V", "A", "U", "D", "CH", "SA", "DL", "T", null, "CA", "CB" };

	private final String tableName;
	private final String memberColumn;

	protected ProjectMemberPermissionDB(String tableName, String memberColumn)
	{
		this.tableName = tableName;
		this.memberColumn = memberColumn;
	}

	/** A new, not loaded permission. */
	protected abstract P newPermission();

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
		return tableName;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, tableName, Id, base);
	}

	/**
	 * The permissions of the rows that match where (with ? for values).
	 */
	protected List<P> select(AppContext ctx, String where, Object... values) throws SQLException
	{
		return loadRows(ctx, tableName, this::newPermission, " WHERE " + where, false, values);
	}

	/**
	 * The permission of the first row that matches where (with ? for values). The result is not
	 * loaded when there is none.
	 */
	protected P loadFirst(AppContext ctx, String where, Object... values) throws SQLException
	{
		List<P> found = select(ctx, where, values);
		return found.isEmpty() ? newPermission() : found.get(0);
	}

	/**
	 * The permissions given in project projectId; with applyDeletedFlag only the undeleted ones.
	 */
	protected List<P> loadByProject(AppContext ctx, String projectId, boolean applyDeletedFlag) throws SQLException
	{
		return applyDeletedFlag
				? select(ctx, Columns.PROJECT_ID + " = ? AND " + DELETED + " = ?", projectId, false)
				: select(ctx, Columns.PROJECT_ID + " = ?", projectId);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, tableName);
	}

	/**
	 * The permission of the project member memberId; with applyDeletedFlag a deleted one is not
	 * found. The result is not loaded when there is none.
	 */
	public P loadProjectMemberPermission(AppContext ctx, String memberId, boolean applyDeletedFlag) throws SQLException
	{
		return applyDeletedFlag
				? loadFirst(ctx, memberColumn + " = ? AND " + DELETED + " = ?", memberId, false)
				: loadFirst(ctx, memberColumn + " = ?", memberId);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, tableName);
	}
}
