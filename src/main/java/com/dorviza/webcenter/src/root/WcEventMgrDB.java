package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The WcEventMgrDB class is responsible for any database access
 * related to a list of zero or more WcEvent objects.
 * Contains a static method cleanup() for cleaning up the wc_Events table.
 * 
 * @see WcEvent
 * @see ProjectWcEvent
 */
public class WcEventMgrDB extends BaseMgr {
    private static final Logger _logger = LogMgr.getLogger(ProjectWcEventMgrDB.class);	

    /**
     * Clean up the wc_Events entries.
     * @param       AppContext
     * @param       int    age of keys to delete
     * @param       AtomicBoolean    shared boolean to exit this method immediately on notification
     * @exception   SQLException
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		// Both this table name and the ProjectWcEventDB instance are passed to the inherited
		// cleanup.
		cleanup(ctx, age, running, "wc_Events", new ProjectWcEventDB()); //$NON-NLS-1$
    }
	
    /**
     * Loads all non-deleted event defaults.
     * @exception SQLException
     * @exception RuntimeException
     * @param Vector 
     * @param Vector of criteria for filtering events
     */
	public boolean loadEventDefaults( 
			AppContext ctx, Vector<WcEvent> list, Vector<Criteria> filterList, boolean noTaskEvents
			) throws SQLException,Exception {
		String statementString = "";//$NON-NLS-1$
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
 
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("wc_Events");
			formatter.addBooleanWhereField(false, "Deleted"); //$NON-NLS-1$
			// The filter is applied only when filterList holds at least one criterion; null and
			// empty lists both mean no extra filtering.
			if(filterList != null && filterList.size() > 0){
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
				 
			}
			if(noTaskEvents){
				formatter.addIntWhereField(3, "Event_Type", (short)6, (short)-1); //$NON-NLS-1$;
			} 
			// Rows are ordered by Event_Type first and then by Display_Order.
			formatter.addOrderByField("Event_Type", (short)-1); //$NON-NLS-1$
			formatter.addOrderByField("Display_Order"); //$NON-NLS-1$
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);
			
			WcEventDB eventDB = new WcEventDB();
			WcEvent event = null;
			// The list is cleared only after the query has executed, so a failing query leaves the
			// caller's list untouched.
			list.removeAllElements();
			while (rs.next()) {
				event = new WcEvent();
				// The result is false when the query returns no rows.
				retval = eventDB.loadData(rs, event);
				if(true == retval){
				list.addElement(event);
				}
			}		
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);//$NON-NLS-1$
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);//$NON-NLS-1$
			throw ex;
		} finally {
			try {
				if (null != rs) 
					rs.close();
				if (null != s) 
					s.close();
			} catch (SQLException x) {}
		}
		return retval;
	}
	
	/**
     * Load the event defaults matching the given event type codes.
     * @param       AppContext
     * @param       Vector    destination list of WcEvent objects
     * @param       List    List of Integer objects which identifies the required event type codes
     * @exception   SQLException
     * @exception   InvalidParameterException
     */
    public boolean loadEventDefaultsByTypes(AppContext ctx, Vector<WcEvent> eventList, List<Integer> eventTypeCodes, boolean noTaskEvents)
    	throws SQLException, InvalidParameterException, Exception {
    	
    	Criteria eventTypeCriteria = new Criteria();
    	eventTypeCriteria.setCategory(Parameters.Category.WC_EVENTS);
    	Vector<Criteria> filterList = new Vector<Criteria>(1);
    	eventTypeCriteria.setField(2);
    	// The codes are joined with commas and no spaces, for example [1, 4, 5] gives "1,4,5". A
    	// null element throws, and an empty list gives an empty from value.
    	StringBuilder sb = new StringBuilder();
    	Iterator<Integer> events = eventTypeCodes.iterator();
    	while(events.hasNext()){
    		Integer curEventCode = events.next();
    		if(sb.length() > 0) {
    			sb.append(",");
    		}
    		sb.append(curEventCode.toString());
    	}
    	eventTypeCriteria.setFromValue(sb.toString());
    	filterList.addElement(eventTypeCriteria);
    	
    	// The single criterion always makes loadEventDefaults take its filtering branch.
    	return loadEventDefaults(ctx, eventList, filterList, noTaskEvents);
    }
    
    /**
     * Reads the list of event records like loadEventDefaults, but only retrieve
     * entries matching the required WC_Event.Event_Type
     * @param       AppContext
     * @param       Vector    destination list of WcEvent objects
     * @param       int    the WC_Event.Event_Type
     * @return		false if the event type is out of range or nothing was loaded
     * @exception   SQLException
     * @exception   InvalidParameterException
     */
	public boolean loadEventDefaultsByType(AppContext ctx, Vector<WcEvent> eventList, int eventTypeCode, boolean noTaskEvents) 
		throws SQLException, InvalidParameterException, Exception {
    	// Accepted codes are 0 to 7 inclusive. Anything else returns false without clearing
    	// eventList.
    	if( (eventTypeCode < 0) || 
    	  (eventTypeCode > 7)) {
    		return false;
    	}
    	
    	Vector<Integer> eventTypeCodeList = new Vector<Integer>();
    	eventTypeCodeList.add(eventTypeCode);
    	
    	return loadEventDefaultsByTypes(ctx, eventList, eventTypeCodeList, noTaskEvents);
    }
}
