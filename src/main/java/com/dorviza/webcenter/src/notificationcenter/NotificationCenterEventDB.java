/*
 * Stores, reads and updates notification center events in the Notification_Center_Event table, one
 * row per event and recipient. Writes go through the BaseObjectDB insert and update paths, which
 * call setupData to turn an event into column values. Reads build a query with the context's
 * shared select formatter and map each row through loadData. The message is written as JSON with
 * Jackson and read back into a Map with Gson. Read and display times are kept as nullable
 * timestamps, and a NULL Last_Read is what marks an event as unread.
 */
package com.dorviza.webcenter.src.notificationcenter;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notificationcenter.NotificationEvent;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationCenterEventDB extends BaseObjectDB<NotificationEvent> implements IDestroy
{
	private final static Logger logger = LogMgr.getLogger(NotificationCenterEventDB.class);
	public final static String TABLENAME = "Notification_Center_Event";

	/**
	 * Column names shared by the query builders, setupData and loadData, so a renamed column has
	 * to be changed only here.
	 */
	public static class Columns
	{
		public static final String EVENT_ID = "Event_ID";
		public static final String RECIPIENT_USER_ID = "Recipient_User_ID";
		public static final String MESSAGE = "Message";
		public static final String CREATED_DATE = "Created_Date";
		public static final String LAST_READ = "Last_Read";
		public static final String LAST_DISPLAYED = "Last_Displayed";
	}

	public void saveNotificationEvent(AppContext ctx, NotificationEvent notificationEvent) throws Exception
	{
		// An object ID that already has the generated ID format means the row exists and is
		// updated; any other value, such as one not yet assigned, causes a new site-scoped ID to
		// be generated and a fresh row inserted.
		if(IdGenerator.isIDFormat(notificationEvent.getObjectID()))
			update(ctx, notificationEvent);
		else
		{
			String id = ctx.getIdGenerator().getNextNotificationCenterEventID(ctx.getSiteID());
			insert(ctx, id, notificationEvent);
		}
	}

	public List<NotificationEvent> getNotificationEvents(AppContext ctx, String userId)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The select formatter comes from the context and is reused between calls, so it is
		// cleared before this query is built.
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addStringWhereField(userId, Columns.RECIPIENT_USER_ID);
		formatter.addNotDeletedWhereField();
		formatter.addOrderByField(Columns.CREATED_DATE, (short) -1, (short) 1);
		String query = formatter.getStatement();

		List<NotificationEvent> notificationEventList = new ArrayList<NotificationEvent>();
		try(Statement s = ctx.getConnection().createStatement())
		{
			try(ResultSet rs = s.executeQuery(query))
			{
				while(rs.next())
				{
					NotificationEvent notificationEvent = new NotificationEvent();
					// Rows for which the base loader reports nothing loaded are skipped instead of
					// being added as empty events.
					if(loadData(rs, notificationEvent))
					{
						notificationEvent.successfulUpdate();
						notificationEventList.add(notificationEvent);
					}
				}
			}
		}
		catch(SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get notification center events: " + query, e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		return notificationEventList;
	}

	public List<NotificationEvent> getUnreadNotificationEvents(AppContext ctx, String userId)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addStringWhereField(userId, Columns.RECIPIENT_USER_ID);
		// A NULL Last_Read is the unread test; setupData writes NULL whenever the event's
		// last-read time is zero or less.
		formatter.addIsNullWhereField(Columns.LAST_READ);
		formatter.addNotDeletedWhereField();
		formatter.addOrderByField(Columns.CREATED_DATE, (short) -1, (short) 1);
		String query = formatter.getStatement();

		List<NotificationEvent> notificationEventList = new ArrayList<NotificationEvent>();
		try(Statement s = ctx.getConnection().createStatement())
		{
			try(ResultSet rs = s.executeQuery(query))
			{
				while(rs.next())
				{
					NotificationEvent notificationEvent = new NotificationEvent();
					if(loadData(rs, notificationEvent))
					{
						notificationEvent.successfulUpdate();
						notificationEventList.add(notificationEvent);
					}
				}
			}
		}
		catch(SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get notification center events: " + query, e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		return notificationEventList;
	}

	public void markAsRead(AppContext ctx, List<String> ids)
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// Every row whose ID is in the list gets the same current time, and rows that already had
		// a read time are overwritten.
		formatter.addTimestampField(Columns.LAST_READ, new Timestamp(new Date().getTime()));
		// The filter is on the table's ID column, so the list holds the events' object IDs and not
		// their Event_ID values.
		formatter.addIdSetWhereField(ids, "ID");
		String query = formatter.getUpdateStatement();

		try(Statement s = ctx.getConnection().createStatement())
		{
			s.executeUpdate(query);
		}
		catch(SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to mark events as read: " + query, e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	public void markAsDisplayed(AppContext ctx, List<String> ids)
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// Works like markAsRead but sets Last_Displayed, which leaves Last_Read and therefore the
		// unread status unchanged.
		formatter.addTimestampField(Columns.LAST_DISPLAYED, new Timestamp(new Date().getTime()));
		formatter.addIdSetWhereField(ids, "ID");
		String query = formatter.getUpdateStatement();

		try(Statement s = ctx.getConnection().createStatement())
		{
			s.executeUpdate(query);
		}
		catch(SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to mark events as displayed: " + query, e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	@Override
	public void insert(AppContext ctx, String id, NotificationEvent base) throws Exception
	{
		super.insert(ctx, TABLENAME, id, base);
	}

	@Override
	public void update(AppContext ctx, NotificationEvent base) throws Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, NotificationEvent object)
	{
		try
		{
			// A time of zero or less means not set and is stored as NULL. For example, a new event
			// with lastRead 0 is saved with Last_Read NULL and is then returned by
			// getUnreadNotificationEvents.
			Timestamp lastRead = null;
			if(object.getLastRead() > 0) {
				lastRead = new Timestamp(object.getLastRead());
			}
			Timestamp lastDisplayed = null;
			if(object.getLastDisplayed() > 0) {
				lastDisplayed = new Timestamp(object.getLastDisplayed());
			}
			formatter.addStringField(Columns.EVENT_ID, object.getEventId(), false);
			formatter.addStringField(Columns.RECIPIENT_USER_ID, object.getUserId(), false);
			// The message is stored as a JSON string, and loadData parses it back into a Map with
			// Gson.
			formatter.addStringField(Columns.MESSAGE, new ObjectMapper().writeValueAsString(object.getMessage()), false);
			formatter.addTimestampField(Columns.CREATED_DATE, new Timestamp(object.getCreatedDate()));
			formatter.addTimestampField(Columns.LAST_READ, lastRead);
			formatter.addTimestampField(Columns.LAST_DISPLAYED, lastDisplayed);
			// Each save writes Deleted as false, so saving an event that was marked deleted makes
			// it visible again.
			formatter.addBooleanField("Deleted", false);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Failed to set up data", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	@Override
	protected boolean loadData(ResultSet rs, NotificationEvent base) throws SQLException
	{
		try
		{
			//Get basic data
			boolean isLoaded = super.loadData(rs, base);
			if(isLoaded)
			{
				String eventId = JdbcUtility.getString(rs, Columns.EVENT_ID);
				base.setEventId(eventId);
				// The event type is not stored in the table; it is derived from the event ID each
				// time a row is loaded.
				base.setEventType(getEventType(eventId));
				base.setUserId(JdbcUtility.getID(rs, Columns.RECIPIENT_USER_ID));
				base.setMessage(new Gson().fromJson(JdbcUtility.getString(rs, Columns.MESSAGE), Map.class));
				base.setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE).getTime());
				Timestamp lastRead = rs.getTimestamp(Columns.LAST_READ);
				// When the column is NULL the setter is not called, so the event keeps its own
				// default for the last-read time.
				if(lastRead != null) {
					base.setLastRead(lastRead.getTime());
				}
				Timestamp lastDisplayed = rs.getTimestamp(Columns.LAST_DISPLAYED);
				if(lastDisplayed != null) {
					base.setLastDisplayed(lastDisplayed.getTime());
				}
				base.successfulUpdate();
			}
			return isLoaded;
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Failed to load data", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, NotificationEvent object) throws Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws Exception
	{
		destroy(ctx, id, TABLENAME);
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME);
	}

	private String getEventType(String eventId)
	{
		//Only the download-ready event is known; everything else is unknown
		if("00001_0000000212".equals(eventId)) {
			return "NOTIFICATION_DOWNLOAD_READY";
		}
		return "NOTIFICATION_UNKNOWN";
	}
}
