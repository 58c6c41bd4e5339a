/*
 * Persists the per-project event settings. readColumns holds the mapping from columns to fields
 * and serves both loadData, for plain table rows without a prefix, and loadViewData, for view rows
 * with the PE_ prefix; setupData writes the same columns back together with the deleted flag. save
 * chooses between insert and update by checking whether the object's ID passes
 * IdGenerator.isIDFormat. load and destroy pass this table's name to the base class.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the event (notification) settings of projects (table Project_Wc_Event, view
 * Project_Wc_EventQ with the columns PE_*).
 */
public class ProjectWcEventDB extends BaseObjectDB implements IDestroy
{
	public static final String TABLENAME = "Project_Wc_Event";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_id";
		public static final String EVENT_ID = "Event_id";
		public static final String FIRE_HISTORY_EVENT = "Fire_History_Event";
		public static final String FIRE_MAIL_EVENT = "Fire_Mail_Event";
		public static final String NOTIFY_AT = "NotifyAt";
		public static final String SYNC_WITH_WORKFLOW = "SyncToWF";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		// When the base returns false, none of the event columns are read.
		boolean retval = super.loadData(rs, object);
		if (retval)
			readColumns(rs, (ProjectWcEvent) object, "");
		return retval;
	}

	/**
	 * The prefix is put in front of every column name; for example, "PE_" plus "Event_id" reads
	 * "PE_Event_id".
	 */
	private static void readColumns(ResultSet rs, ProjectWcEvent event, String prefix) throws SQLException
	{
		event.setProjectID(JdbcUtility.getID(rs, prefix + Columns.PROJECT_ID));
		event.setEventID(JdbcUtility.getID(rs, prefix + Columns.EVENT_ID));
		event.setFireHistoryEvent(JdbcUtility.getBoolean(rs, prefix + Columns.FIRE_HISTORY_EVENT));
		event.setFireMailEvent(JdbcUtility.getBoolean(rs, prefix + Columns.FIRE_MAIL_EVENT));
		event.setNotifyAt(JdbcUtility.getInt(rs, prefix + Columns.NOTIFY_AT));
		event.setSyncWithWorkflow(JdbcUtility.getBoolean(rs, prefix + Columns.SYNC_WITH_WORKFLOW));
	}

	/**
	 * Reads the PE_* columns of a Project_Wc_EventQ row. False when the row has no project event.
	 */
	public boolean loadViewData(ResultSet rs, ProjectWcEvent event) throws SQLException
	{
		event.setObjectID(JdbcUtility.getID(rs, "PE_" + ID));
		event.setDeleted(JdbcUtility.getBoolean(rs, "PE_" + DELETED));
		event.setModTimeStamp(rs.getTimestamp("PE_" + LAST_MODIFIED));
		readColumns(rs, event, "PE_");
		// All fields are set before this check, so a caller must ignore the event when the ID
		// fails the format test.
		return IdGenerator.isIDFormat(event.getObjectID());
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectWcEvent event = (ProjectWcEvent) object;
		formatter.addIdField(Columns.PROJECT_ID, event.getProjectID());
		formatter.addIdField(Columns.EVENT_ID, event.getEventID());
		formatter.addBooleanField(Columns.FIRE_HISTORY_EVENT, event.isFireHistoryEvent());
		formatter.addBooleanField(Columns.FIRE_MAIL_EVENT, event.isFireMailEvent());
		formatter.addIntField(Columns.NOTIFY_AT, event.getNotifyAt());
		formatter.addBooleanField(Columns.SYNC_WITH_WORKFLOW, event.isSyncWithWorkflow());
		// The deleted flag is saved with every write, the same as the other columns.
		formatter.addBooleanField(DELETED, event.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Inserts event with a new ID when it has none, else updates its row.
	 */
	public void save(AppContext ctx, ProjectWcEvent event) throws SQLException, Exception
	{
		// An ID that is present but fails the format check also leads to an insert with a new ID.
		// The new ID is drawn from the generator for the site given by the context.
		if (IdGenerator.isIDFormat(event.getObjectID()))
			update(ctx, event);
		else
			insert(ctx, ctx.getIdGenerator().getNextProjectEventID(ctx.getSiteID()), event);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
