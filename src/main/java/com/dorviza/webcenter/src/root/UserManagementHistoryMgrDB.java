/*
 * Loads user-management history for display and counts events. buildUserManagementHistoryQuery
 * fills the context's shared SqlSelectFormatter with a SELECT that joins each history row to its
 * operator user and, optionally, its delegator user. buildUserManagementHistory runs that text on
 * the context connection and maps each row into a UserManagementHistoryView, folding "(cont n)"
 * rows into the record read before them. loadUserManagementHistoryNRows chains these two steps.
 * The formatter is cleared at the start of each build, so one query's statement text must be taken
 * before another query reuses the formatter.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserManagementHistoryMgrDB extends BaseMgr {
	/*static*/   
	private  static final Logger log = LogMgr.getLogger(UserManagementHistoryMgrDB.class);
	
	/*member*/
	UserManagementHistoryDB     historyDB     = new UserManagementHistoryDB();

	/*implementation*/
	public boolean loadUserManagementHistoryNRows(AppContext ctx, String eventUserID, Vector<UserManagementHistoryView> objectList, int pageSize, Vector<Criteria> filterList, String sortBy, boolean isOrderDesc) throws SQLException, Exception {
		// Returns true when objectList is non-empty after loading, which also counts entries the
		// caller put in before the call.
		String statementString = buildUserManagementHistoryQuery(ctx, eventUserID, pageSize, filterList, sortBy, isOrderDesc); 
		return buildUserManagementHistory(ctx, objectList, statementString);
	}
	
	// Base select stuff
	protected String buildUserManagementHistoryQuery(AppContext ctx, String eventUserID, int numRows, Vector<Criteria> filterList, String sortBy, boolean isOrderDesc) {
		// Text to be returned.
		String 					retStr	= "";
		SqlSelectFormatter 		formatter = ctx.getSqlSelectFormatter();
		// The formatter comes from the context and may still hold fields, joins or conditions of
		// an earlier query, so it is emptied first.
		formatter.clear();
		
		String operatorAlias	= "operator";		
		String delegatorAlias	= "delegator";

		formatter.setView("User_Management_History");

        formatter.addResultField("User_Management_History"+"."+"*");

        // Both joins read the same Users columns, so each is aliased with its join prefix;
        // "operatorDeleted" and "delegatorDeleted" are read back by these names when rows are
        // mapped.
        formatter.addResultField(operatorAlias+"."+"ID", operatorAlias + "ID");
        formatter.addResultField(operatorAlias+"."+"Deleted", operatorAlias + "Deleted");
        formatter.addResultField(operatorAlias+"."+"UserName", operatorAlias + "UserName");
        formatter.addResultField(operatorAlias+"."+"LastName", operatorAlias + "LastName");
        formatter.addResultField(operatorAlias+"."+"FirstName", operatorAlias + "FirstName");
        formatter.addResultField(operatorAlias+"."+"Email", operatorAlias + "Email");
        formatter.addResultField(operatorAlias+"."+"Active_Until", operatorAlias + "Active_Until");
        
        formatter.addResultField(delegatorAlias+"."+"ID", delegatorAlias + "ID");
        formatter.addResultField(delegatorAlias+"."+"Deleted", delegatorAlias + "Deleted");
        formatter.addResultField(delegatorAlias+"."+"UserName", delegatorAlias + "UserName");
        formatter.addResultField(delegatorAlias+"."+"LastName", delegatorAlias + "LastName");
        formatter.addResultField(delegatorAlias+"."+"FirstName", delegatorAlias + "FirstName");
        formatter.addResultField(delegatorAlias+"."+"Email", delegatorAlias + "Email");
        formatter.addResultField(delegatorAlias+"."+"Active_Until", delegatorAlias + "Active_Until");

        // operator is an inner join, delegator an outer join (it may be absent)
        formatter.addJoin("Users", operatorAlias, "User_Management_History.Operator_id", operatorAlias+"."+"ID", (short) 0);
        formatter.addJoin("Users", delegatorAlias, "User_Management_History.Delegator_id", delegatorAlias+"."+"ID", (short) 1);

        // Only history rows not flagged as deleted are returned.
        formatter.addBooleanWhereField (false, "User_Management_History.Deleted");        

        // The event-user filter is added only for a value in ID format; any other value, null
        // included, returns history for all users.
        if (IdGenerator.isIDFormat (eventUserID)) {
			formatter.addIdWhereField    (eventUserID, "User_Management_History.Event_user_id", (short) 1) ;
        }

		if (CollectionUtils.checkForValue(filterList)) {
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filterList);
		}

		// A negative numRows means no row limit. DB types 0 and 2 cap rows with TOP and type 1
		// with a "rownum" condition; any other type gets no cap.
		if (numRows > -1) {

			if (formatter.getDBType() == 0
					|| formatter.getDBType() == 2) {
				formatter.setTop(numRows);
			} else if (formatter.getDBType() == 1) {
				formatter.addIntWhereField(numRows, "rownum",
						(short) 5, (short) -1);
			}
		}

		if ((sortBy != null) && (sortBy.length() > 0)) {
			if (isOrderDesc) {
				formatter.addOrderByField(sortBy, (short) -1, (short) 1);
			} else {
				formatter.addOrderByField(sortBy, (short) -1);
			}
		}

		// Event_Date and Event_id are added as tie-breakers unless one is already the sort key,
		// which keeps a column from being listed twice. The later keys fix the order of otherwise
		// equal rows, and the merging of continuation rows depends on the order in which rows
		// arrive.
		if (false == Objects.equals(sortBy, "Event_Date"))
			formatter.addOrderByField("Event_Date");
		if (false == Objects.equals(sortBy, "Event_id"))
			formatter.addOrderByField("Event_id");
		formatter.addOrderByField("User_Management_History" + "." + "Operator_id");
		formatter.addOrderByField("User_Management_History" + "." + "Event_user_id");
		formatter.addOrderByField("User_Management_History" + "." + "ID");			
		
		retStr = formatter.getStatement();
		return retStr;
	}
	
	private boolean buildUserManagementHistory(AppContext ctx, Vector<UserManagementHistoryView> objectList, String statementString) 
			throws SQLException, Exception {
		try {
	        // Get a statement and result set using the shared connection
	        // from the context
	        Statement s = ctx.getConnection().createStatement();
	        boolean hasRows = false;
	
	        try (s) {
	            ResultSet rs = s.executeQuery(statementString);
				// Mirrors try-with-resources for rs: if the loop threw, a failure on close is
				// attached as suppressed so the first exception propagates; otherwise a close
				// failure propagates itself.
				Throwable primaryException = null;
				try {
					UserDB userDB = new UserDB();
					HistoryRecordView lastView = null;

					while(rs.next()) {
						// Each row gets a fresh view; a continuation row swaps it for lastView
						// instead.
						HistoryRecordView historyView = new UserManagementHistoryView();
						UserManagementHistory history = new UserManagementHistory();
						historyDB.loadData(rs, history);
						
						// continuation rows append their value to the record read before them in this
						// result; one with no record before it is kept as a record of its own
						if (lastView != null && history.getNewValue().matches("\\(cont \\d+\\)(.|\\s)*")) {
							historyView = lastView;
							String extraValue = history.getNewValue();
							// This appends the text after the first ")" and the one character
							// after it. For "(cont 1) abc", lastIndex is 7 and substring(9) gives
							// "abc". If nothing follows, the row adds nothing but is still
							// skipped.
							int lastIndex = extraValue.indexOf(")");
							if (lastIndex + 2 < extraValue.length()) {
								extraValue =  extraValue.substring(lastIndex + 2);
								historyView.getHistory().setNewValue(historyView.getHistory().getNewValue() + extraValue); 
								historyView.getHistory().successfulUpdate();
							}
							continue;
						}
						
						// The operator is always loaded, matching the inner join.
						User operator = userDB.loadSimpleUserInfo(rs, "operator");
						operator.setDeleted(JdbcUtility.getBoolean(rs, "operatorDeleted"));
						operator.successfulUpdate();
						
						User delegator = null;
						// The delegator is loaded only when the operator record carries a
						// delegator ID in ID format; otherwise the view keeps a null delegator,
						// which the outer join allows.
						if (IdGenerator.isIDFormat(history.getOperator().getDelegatorId())) {
							delegator = userDB.loadSimpleUserInfo(rs, "delegator");
							delegator.setDeleted(JdbcUtility.getBoolean(rs, "delegatorDeleted"));
							delegator.successfulUpdate();
						}
						
						historyView.setHistory(history);
						historyView.setOperator(operator);
						historyView.setDelegator(delegator);
		
						historyView.getHistory().successfulUpdate ();
						
						// The cast holds because every view stored here was created as a
						// UserManagementHistoryView.
						objectList.add((UserManagementHistoryView) historyView);
						// Only full records become lastView, so consecutive continuation rows all
						// append, in order, to the same record.
						lastView = historyView;
					}
					hasRows = objectList.size() > 0;
	            } catch (Throwable t) {
					primaryException = t;
					throw t;
				} finally {
					if (rs != null) {
						if (primaryException != null) {
							try {
								rs.close();
							} catch (Throwable closeException) {
								primaryException.addSuppressed(closeException);
							}
						} else {
							rs.close();
						}
					}

				}

	        }
	        
	        return hasRows;
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "UserManagementHistoryMgrDB:buildUserManagementHistory", ex);
			throw ex;
		} catch (Exception ex) {
			log.log(Level.SEVERE, "UserManagementHistoryMgrDB:buildUserManagementHistory", ex);
			throw ex;
		}
	}

	public int loadNumberOfEvents(AppContext ctx, String eventID, java.sql.Timestamp after)
			throws SQLException, Exception {
		// Stays -1 when the query returns no row.
		int result = -1;
		Statement s = null;
		String statementString = "";
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("User_Management_History");
			// count of matching IDs
			formatter.addResultField("ID", (short) 9);
			formatter.addIdWhereField(eventID, "Event_id", (short) 1);
			// Restricts the count to rows whose Event_Date compares to after by the formatter's
			// comparison code 4; combined with the event ID and the not-deleted flag.
			formatter.addTimestampWhereField(after, "Event_Date", (short) 4);
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
	
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
	
			if (rs.next())
				result = JdbcUtility.getInt(rs, 1);
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "UserManagementHistoryMgrDB",	"loadNumberOfEvents", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "UserManagementHistoryMgrDB", "loadNumberOfEvents", statementString, ex);
			throw ex;
		} finally {
			// Close failures are swallowed so they cannot replace the returned count or the
			// exception already being rethrown.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (s != null) {
					s.close();
					s = null;
				}
			} catch (SQLException x) {
			}
		}

		return result;
	}

}
