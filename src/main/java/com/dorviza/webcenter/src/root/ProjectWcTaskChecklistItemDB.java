package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists checklist items of a project task. Table access uses the Columns names; loadViewData
 * reads the PWCTCHK_-prefixed names of VIEWNAME.
 */
public class ProjectWcTaskChecklistItemDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskChecklistItemDB.class);

	public static final String TABLENAME = "Project_WCTask_Checklist";
	public static final String VIEWNAME = "Project_WCtask_ChecklistQ";
	
	/**
	 * Plain column names of TABLENAME, used by loadData, setupData and
	 * findProjWcTaskChecklistItem.
	 */
	public class Columns
	{
		public static final String PROJECT_ID = "Project_ID";
		public static final String TASK_ID = "Task_ID";
		public static final String CHECKLIST_ID = "Checklist_ID";
		public static final String IS_CHECKED = "Is_Checked";
		public static final String CHECKED_BY_USER_ID = "Check_User_ID";
		public static final String CHECKED_BY_DELEGATE_ID = "Check_Delegate_ID";
		public static final String CHECKED_DATE = "Check_Date";
	}

	/**
	 * Prefixed column names of VIEWNAME, read only by loadViewData.
	 */
	public class ViewColumns
	{
		public static final String ID = "PWCTCHK_ID";
		public static final String DELETED = "PWCTCHK_Deleted";
		public static final String LAST_MODIFIED = "PWCTCHK_Last_Modified";
		public static final String PROJECT_ID = "PWCTCHK_Project_ID";
		public static final String TASK_ID = "PWCTCHK_Task_ID";
		public static final String CHECKLIST_ID = "PWCTCHK_Checklist_ID";
		public static final String IS_CHECKED = "PWCTCHK_Is_Checked";
		public static final String CHECKED_BY_USER_ID = "PWCTCHK_Check_User_ID";
		public static final String CHECKED_BY_DELEGATE_ID = "PWCTCHK_Check_Delegate_ID";
		public static final String CHECKED_DATE = "PWCTCHK_Check_Date";
	}

	/**
	 * copies the rs resultset into an object
	 * 
	 * @param rs    resultset set at the point the ProjectWcTaskChecklistItem was retrieved
	 * @param item  object interpretation of a checklist
	 * @return  boolean true if all fields were copied correctly
	 * @throws SQLException  if result set throws an exception
	 */
	public boolean loadData(final ResultSet rs, final ProjectWcTaskChecklistItem item) throws SQLException
	{
		boolean retval = false;

		// The base class reads the shared columns first. When it returns false, no checklist
		// fields are read and false is returned.
		retval = super.loadData(rs, item);
		if (retval)
		{
			try
			{
				item.setChecklistID(JdbcUtility.getID(rs, Columns.CHECKLIST_ID));
				item.setCheckUserID(JdbcUtility.getID(rs, Columns.CHECKED_BY_USER_ID));
				item.setCheckDelegateID(JdbcUtility.getID(rs, Columns.CHECKED_BY_DELEGATE_ID));
				item.setCheckDate(rs.getTimestamp(Columns.CHECKED_DATE));
				item.setIsChecked(JdbcUtility.getBoolean(rs, Columns.IS_CHECKED));
				item.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				item.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));				

				retval = true;
			}
			catch (Exception ex)
			{
				_logger.log(Level.SEVERE, "ProjectWcTaskChecklistItemDB:loadData", ex);
				throw (ex);
			}
		}
		return retval;
	}
	
	/**
	 * copies the rs resultset into an object
	 * 
	 * @param rs    resultset set at the point the ProjectWcTaskChecklistItem was retrieved
	 * @param item  object interpretation of a checklist
	 * @return  boolean true if all fields were copied correctly
	 * @throws Exception  if result set throws an exception
	 */
	public boolean loadViewData(final ResultSet rs, final ProjectWcTaskChecklistItem item) throws Exception
	{
		// The id, deleted flag and timestamp are read here from the prefixed view columns, not
		// through super.loadData.
		boolean retval = false;

		try
		{
			item.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			item.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			item.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			
			item.setChecklistID(JdbcUtility.getID(rs, ViewColumns.CHECKLIST_ID));
			item.setCheckUserID(JdbcUtility.getID(rs, ViewColumns.CHECKED_BY_USER_ID));
			item.setCheckDelegateID(JdbcUtility.getID(rs, ViewColumns.CHECKED_BY_DELEGATE_ID));
			item.setCheckDate(rs.getTimestamp(ViewColumns.CHECKED_DATE));
			item.setIsChecked(JdbcUtility.getBoolean(rs, ViewColumns.IS_CHECKED));
			item.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
			item.setTaskID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));				

			// Unlike loadData, this method calls successfulUpdate on the item itself.
			item.successfulUpdate();
			retval = true;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectWcTaskChecklistItemDB:loadViewData", ex);
			throw (ex);
		}

		return retval;
	}

	/**
	 * uses baseobjectdb load code to retrieve data from the db table project_WcTask_checklist
	 *
	 * @param appContext - application context
	 * @param Id - Id passed to queried table
	 * @param object - base object
	 * @return boolean value dependent on success of data loading
	 * @throws Exception  dependent on validity or returned formation from Database
	 */
	public boolean load(final AppContext appContext, final String Id, final BaseObject object) throws SQLException, Exception
	{
		return (super.load(appContext, TABLENAME, Id, object));
	}

	//searches for a project WC item - usually equates to a projWc checklist item
	public ProjectWcTaskChecklistItem findProjWcTaskChecklistItem(AppContext ctx, String projectId, String taskId, String checklistId, boolean applyDeletedFlag) throws SQLException, Exception
	{
		// Returns null when no row matches. Only the first matching row is used.
		ProjectWcTaskChecklistItem object = null;
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();					
		// Queries the table itself, so the plain Columns names apply.
		formatter.setView(TABLENAME);

		formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) (1), (short) (-1));
		formatter.addStringWhereField(taskId, Columns.TASK_ID, (short) (1), (short) (-1));
		formatter.addStringWhereField(checklistId, Columns.CHECKLIST_ID, (short) (1), (short) (-1));

		if (applyDeletedFlag)
		{
			// With applyDeletedFlag set, only rows whose Deleted column is false can match.
			formatter.addBooleanWhereField(false, "Deleted");
		}

		String statementString = formatter.getStatement();

		// Both the statement and the result set are closed on every exit, including when loading
		// throws.
		try (Statement s = ctx.getConnection().createStatement();
		     ResultSet rs = s.executeQuery(statementString))
		{
			if (rs.next())
			{
				object = new ProjectWcTaskChecklistItem();

				if (loadData(rs, object)) { object.successfulUpdate();	} 
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectWcTaskSpecificationDB:findProjWcTaskChecklistItem", ex);
			throw (ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectWcTaskSpecificationDB:findProjWcTaskChecklistItem", ex);
			throw (ex);
		}

		return object;
	}

	/**
	 * Updates Project_WCTask_Checklist Table
	 *
	 * @param appContext - application context
	 * @param object - base object
	 * @throws Exception when the update fails
	 */
	@Override
	public void update(final AppContext appContext, final BaseObject object) throws SQLException, Exception
	{
		super.update(appContext, TABLENAME, object);

		// Reached only when the base update returns; a failing update throws before this.
		object.successfulUpdate();
	}

	/**
	 * adds a row to the Project_WCTask_Checklist table
	 *
	 * @param appContext - application context
	 * @param objectId - ID passed to queried table
	 * @param object - base object
	 * @throws Exception when the insert fails
	 */
	@Override
	public void insert(final AppContext appContext, final String objectId, final BaseObject object) throws SQLException, Exception, NameConflictException
	{
		// The caller supplies the new row's ID in objectId.
		super.insert(appContext, TABLENAME, objectId, object);

		object.successfulUpdate();
	}

	@Override
	protected void setupData( final SqlUpdateFormatter formatter, final BaseObject object)
	{
		try
		{
			final ProjectWcTaskChecklistItem checkListItem = (ProjectWcTaskChecklistItem)object;

			formatter.addIdField(Columns.CHECKED_BY_USER_ID, checkListItem.getCheckUserID());
			formatter.addIdField(Columns.CHECKED_BY_DELEGATE_ID, checkListItem.getCheckDelegateID());
			formatter.addIdField(Columns.CHECKLIST_ID, checkListItem.getChecklistID());
			formatter.addBooleanField(Columns.IS_CHECKED, checkListItem.isIsChecked());
			formatter.addIdField(Columns.PROJECT_ID, checkListItem.getProjectID());
			formatter.addIdField(Columns.TASK_ID, checkListItem.getTaskID());

			// When the item is not checked no date field is added, so an update with the box
			// cleared writes no value to the date column.
			if (checkListItem.isIsChecked()) { formatter.addTimestampField(Columns.CHECKED_DATE); }
			
			formatter.addBooleanField("Deleted", object.isDeleted());			
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectWcTaskChecklistItemDB:setupData", ex);
		}
	}
	
	/**
	 * Nothing to add; no extra result fields are needed for this table.
	 */
	@Override
	protected void setupResultFields(final SqlSelectFormatter formatter)
	{

	}
	
	/**
	 * A checklist item has no sub-items, so nothing is saved here.
	 */
	@Override
	protected void saveSubitems(final AppContext ctx, final BaseObject object) throws SQLException, Exception
	{
	}


	public void markAsDeleted(final AppContext ctx, final String checkListId) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, checkListId, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
