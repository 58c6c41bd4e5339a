package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Loads and saves the statuses a project may take (table Project_Statuses_List), each with the
 * attribute and offset of its due date (milliseconds here, seconds in the table, as for projects). A
 * project without rows may take every status.
 */
public class ProjectStatusesListDB extends BaseObjectDB<ProjectStatusesList> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectStatusesListDB.class);
	public static final String TABLENAME = "Project_Statuses_List";

	public static class Columns
	{
		public static final String STATUS_ID = "Status_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String DUE_DATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
		public static final String DUE_DATE_OFFSET = "DueDate_Offset";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ProjectStatusesList makeItem()
	{
		return new ProjectStatusesList();
	}

	@Override
	protected boolean loadData(ResultSet rs, ProjectStatusesList item) throws SQLException
	{
		boolean retval = super.loadData(rs, item);
		if (retval) {
			item.setStatusID(JdbcUtility.getID(rs, Columns.STATUS_ID));
			item.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			item.setDueDateAttributeID(JdbcUtility.getID(rs, Columns.DUE_DATE_ATTRIBUTE_ID));
			item.setDueDateOffset(rs.getLong(Columns.DUE_DATE_OFFSET) * 1000L);
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectStatusesList item)
	{
		formatter.addIdField(Columns.STATUS_ID, item.getStatusID());
		formatter.addIdField(Columns.PROJECT_ID, item.getProjectID());
		formatter.addIdField(Columns.DUE_DATE_ATTRIBUTE_ID, item.getDueDateAttributeID());
		formatter.addIntField(Columns.DUE_DATE_OFFSET, (int) (item.getDueDateOffset() / 1000L));
		formatter.addBooleanField(DELETED, item.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, ProjectStatusesList item) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, item);
	}

	/**
	 * The rows that match where (with ? for values); with applyDeletedFlag deleted rows are left
	 * out.
	 */
	private Vector<ProjectStatusesList> loadItems(AppContext ctx, String where, boolean applyDeletedFlag, Object... values)
			throws SQLException
	{
		return loadRows(ctx, TABLENAME, this::makeItem, where, applyDeletedFlag, values);
	}

	/**
	 * The statuses of project projectId; only those of statusIDs unless it is null.
	 */
	public Collection<ProjectStatusesList> loadByProjectID(AppContext ctx, String projectId, boolean applyDeletedFlag,
			Collection<String> statusIDs) throws SQLException
	{
		Vector<ProjectStatusesList> list = loadItems(ctx, " WHERE " + Columns.PROJECT_ID + " = ?", applyDeletedFlag, projectId);
		if (null != statusIDs)
			list.removeIf(item -> !statusIDs.contains(item.getStatusID()));
		return list;
	}

	/**
	 * The row of status statusId in project projectId; null when there is none.
	 */
	public ProjectStatusesList findStatusInProject(AppContext ctx, String statusId, String projectId, boolean applyDeletedFlag)
			throws SQLException
	{
		Vector<ProjectStatusesList> found = loadItems(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.STATUS_ID
				+ " = ?", applyDeletedFlag, projectId, statusId);
		return found.isEmpty() ? null : found.firstElement();
	}

	/**
	 * True when project projectId has a status row that is not deleted.
	 */
	public boolean doesProjectContainAnyStatus(AppContext ctx, String projectId) throws SQLException
	{
		return !loadItems(ctx, " WHERE " + Columns.PROJECT_ID + " = ?", true, projectId).isEmpty();
	}

	/**
	 * Stores item: the row of its project and status is updated (and restored when deleted), or a
	 * new row is added.
	 */
	public void saveProjectStatusesList(AppContext ctx, ProjectStatusesList item) throws SQLException, Exception
	{
		ProjectStatusesList existing = findStatusInProject(ctx, item.getStatusID(), item.getProjectID(), false);
		if (null == existing) {
			insert(ctx, ctx.getIdGenerator().getNextProjStatusesListIndexID(ctx.getSiteID()), item);
			return;
		}
		item.setObjectID(existing.getObjectID());
		item.setDeleted(false);
		update(ctx, item);
	}

	/**
	 * Flags every status row of project projectId deleted.
	 */
	public void removeAllProjectStatusesForProject(AppContext ctx, String projectId) throws SQLException, Exception
	{
		for (ProjectStatusesList item : loadItems(ctx, " WHERE " + Columns.PROJECT_ID + " = ?", true, projectId))
			markAsDeleted(ctx, item.getObjectID());
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
