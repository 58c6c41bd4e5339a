/*
 * Maps WcEvent objects to rows of WC_Events through the BaseObjectDB hooks. loadData reads each
 * column after the base fields, and setupData lists the columns to write, including the deleted
 * flag. loadEventsByType builds its own SELECT from the formatter's result fields. It appends one
 * placeholder per requested type plus optional conditions, then binds the parameters in that same
 * order. loadNonActiveEventsByType reuses it for the project event types and keeps only the
 * deleted events.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads and saves the site's event definitions (WcEvent) of the table WC_Events.
 */
public class WcEventDB extends BaseObjectDB<WcEvent>
{
	public static final String TABLENAME = "WC_Events";

	public static class Columns
	{
		public static final String EVENT_NAME = "Event_name";
		public static final String EVENT_LANGUAGE_STR = "Event_Language_Str";
		public static final String DISPLAY_LANG_STR = "Display_Lang_Str";
		public static final String EVENT_TYPE = "Event_Type";
		public static final String FIRE_HISTORY_EVENT = "Fire_History_Event";
		public static final String FIRE_MAIL_EVENT = "Fire_Mail_Event";
		public static final String NOTIFY_AT = "NotifyAt";
		public static final String DISPLAY_ORDER = "Display_Order";
		public static final String SYNC_WITH_WORKFLOW = "SyncToWF";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected WcEvent makeItem()
	{
		return new WcEvent();
	}

	@Override
	protected boolean loadData(ResultSet rs, WcEvent event) throws SQLException
	{
		boolean retval = super.loadData(rs, event);
		if (retval)
		{
			event.setName(JdbcUtility.getString(rs, Columns.EVENT_NAME));
			event.setLanguageString(JdbcUtility.getString(rs, Columns.EVENT_LANGUAGE_STR));
			event.setDisplayLanguageString(JdbcUtility.getString(rs, Columns.DISPLAY_LANG_STR));
			// The type column is read as a short.
			event.setType(JdbcUtility.getShort(rs, Columns.EVENT_TYPE));
			event.setFireHistoryEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_HISTORY_EVENT));
			event.setFireMailEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_MAIL_EVENT));
			// NotifyAt holds the recipient code defined in WcEventBase.
			event.setNotifyAt(JdbcUtility.getInt(rs, Columns.NOTIFY_AT));
			event.setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
			event.setSyncWithWorkflow(JdbcUtility.getBoolean(rs, Columns.SYNC_WITH_WORKFLOW));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, WcEvent event)
	{
		formatter.addStringField(Columns.EVENT_NAME, event.getName(), false);
		formatter.addStringField(Columns.EVENT_LANGUAGE_STR, event.getLanguageString(), false);
		formatter.addStringField(Columns.DISPLAY_LANG_STR, event.getDisplayLanguageString(), false);
		// The type is stored as a short, so getType is narrowed with a cast.
		formatter.addShortField(Columns.EVENT_TYPE, (short) event.getType());
		formatter.addBooleanField(Columns.FIRE_HISTORY_EVENT, event.isFireHistoryEvent());
		formatter.addBooleanField(Columns.FIRE_MAIL_EVENT, event.isFireMailEvent());
		formatter.addIntField(Columns.NOTIFY_AT, event.getNotifyAt());
		formatter.addIntField(Columns.DISPLAY_ORDER, event.getDisplayOrder());
		formatter.addBooleanField(Columns.SYNC_WITH_WORKFLOW, event.isSyncWithWorkflow());
		formatter.addBooleanField(DELETED, event.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, WcEvent event) throws SQLException
	{
		// Loads one event by ID through the base class using this table.
		return super.load(ctx, TABLENAME, Id, event);
	}

	/**
	 * The events whose type is one of types, ordered by type and display order. notDeletedOnly
	 * leaves out deleted events, noTaskEvents the task events (EventTypes.Task).
	 */
	public List<WcEvent> loadEventsByType(AppContext ctx, List<Integer> types, boolean notDeletedOnly,
			boolean noTaskEvents) throws SQLException
	{
		List<WcEvent> events = new ArrayList<WcEvent>();
		// A null or empty types list returns an empty list without querying, because an IN list
		// with no placeholders would not be valid SQL.
		if (null == types || types.isEmpty())
			return events;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// The result fields come from the formatter, but the WHERE and ORDER BY are appended as
		// text rather than through the formatter.
		setupResultFields(formatter);
		StringBuilder statement = new StringBuilder(formatter.getStatement());
		statement.append(" WHERE ").append(Columns.EVENT_TYPE).append(" IN (")
				.append(String.join(",", Collections.nCopies(types.size(), "?"))).append(")");
		// The optional conditions are appended in the same order in which they are bound below,
		// and both lists must stay in step.
		if (notDeletedOnly)
			statement.append(" AND ").append(DELETED).append(" = ?");
		if (noTaskEvents)
			statement.append(" AND ").append(Columns.EVENT_TYPE).append(" <> ?");
		statement.append(" ORDER BY ").append(Columns.EVENT_TYPE).append(", ").append(Columns.DISPLAY_ORDER);

		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statement.toString())) {
			// With three types and both flags true, the types fill indexes 1 to 3, false fills 4
			// and the task type fills 5.
			int index = 1;
			for (Integer type : types)
				pstmt.setInt(index++, type);
			if (notDeletedOnly)
				pstmt.setBoolean(index++, false);
			if (noTaskEvents)
				pstmt.setInt(index++, WcEvent.EventTypes.Task);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					WcEvent event = new WcEvent();
					if (loadData(rs, event)) {
						// Each loaded event is marked successfully updated after loadData, whose
						// setters set its modified flag.
						event.successfulUpdate();
						events.add(event);
					}
				}
			}
		}
		return events;
	}

	/**
	 * The events of the project event types (WcEvent.getProjectEventType) that are switched off,
	 * that is deleted.
	 */
	public List<WcEvent> loadNonActiveEventsByType(AppContext ctx) throws SQLException
	{
		// Passing notDeletedOnly as false keeps deleted rows in the query so the filter can select
		// them. Stream.toList returns an unmodifiable list, unlike the ArrayList from
		// loadEventsByType.
		return loadEventsByType(ctx, WcEvent.getProjectEventType(), false, false).stream().filter(WcEvent::isDeleted).toList();
	}
}
