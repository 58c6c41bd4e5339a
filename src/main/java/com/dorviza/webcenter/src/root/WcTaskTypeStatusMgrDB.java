/*
 * Loads the task type status records of one task type from the database into vectors that the
 * caller supplies. Both methods build a query with the context's shared SQL select formatter. They
 * restrict it to the given task type id and to rows not marked deleted, run it on the context's
 * connection and map each row. loadTaskTypeStatusViewList builds, from one row of a joined view
 * ordered by display order, a combined view of type, type-status link and status.
 * loadTaskTypeStatusList fills plain link records. Each method returns true only when at least one
 * row was mapped, and it logs and rethrows any failure.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcTaskTypeStatusMgrDB extends BaseMgr {
	private static final Logger _logger = LogMgr.getLogger(WcTaskTypeStatusMgrDB.class);
	public WcTaskTypeStatusMgrDB() {
	}
	/**
	 * loadTaskTypeStatusViewList
	 * 
	 * @param list
	 *            receives the non-deleted status views of the task type, ordered by display order
	 * @param filterList
	 *            optional filters
	 * @return true if at least one view was loaded
	 * @exception SQLException
	 * @exception Exception
	 *                
	 */
	public boolean loadTaskTypeStatusViewList(AppContext ctx, String taskTypeID, Vector<WcTaskTypeStatusView> list, Vector filterList) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
		    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		    // The formatter comes from the context and can still hold clauses from an earlier
		    // query, so it is cleared before the view is set.
		    formatter.clear();
		    formatter.setView("WCtask_type_statusQ");
		    
			// Caller filters go in before the fixed task-type and deleted conditions; a null or
			// empty filter list adds nothing.
			if ((filterList != null) && (filterList.size() > 0)) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addIdWhereField(taskTypeID, "WCT_Task_type_ID", (short)1);
			formatter.addBooleanWhereField(false, "WCT_Deleted");

			formatter.addOrderByField("WCS_Display_Order");
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			WcTaskTypeStatusDB typeStatusDB = new WcTaskTypeStatusDB();
			WcStatusDB statusDB = new WcStatusDB();
			WcTaskTypeDB typeDB = new WcTaskTypeDB();

			WcTaskTypeStatusView object = null;
			WcTaskType tasktype = null;
			WcTaskTypeStatus taskstatus = null;
			WcStatus status = null;

			// The list is emptied only after the query has run, so a query that fails leaves the
			// caller's earlier contents untouched.
			list.removeAllElements();

			while (rs.next()) {
				object = new WcTaskTypeStatusView();
				tasktype = new WcTaskType();
				taskstatus = new WcTaskTypeStatus();
				status = new WcStatus();

				// A row is kept only when its type-status part maps; the status and type parts
				// come from the same joined row and their results are not checked.
				if (typeStatusDB.loadDataFromView(rs, taskstatus)) {
					statusDB.loadDataFromView(rs, status);
					typeDB.loadDataFromView(rs, tasktype);

					object.setType(tasktype);
					object.setTypeStatus(taskstatus);
					object.setStatus(status);

					list.addElement(object);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		} finally {
			// The result set is closed before its statement, and close errors are swallowed so
			// they cannot hide the first exception or change the returned flag.
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException ex) {
				// ignored
			}
		}
		return retval;
	}
	
	/**
	 * loadTaskTypeStatusList
	 * 
	 * @param list
	 *            receives the non-deleted statuses of the task type
	 * @return true if at least one status was loaded
	 * @exception SQLException
	 * @exception Exception
	 *                
	 */
	public boolean loadTaskTypeStatusList(AppContext ctx, String taskTypeID, Vector<WcTaskTypeStatus> list) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
		    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		    formatter.clear();
		    formatter.setView("WCTask_Type_Status");
		    
			formatter.addIdWhereField(taskTypeID, "Task_Type_ID", (short)1);
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			WcTaskTypeStatusDB typeStatusDB = new WcTaskTypeStatusDB();

			list.removeAllElements();

			while (rs.next()) {
				WcTaskTypeStatus status = new WcTaskTypeStatus();
				if (typeStatusDB.loadData(rs, status)) {
					list.addElement(status);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			// Failures are logged with the SQL text that was run, then rethrown to the caller.
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeMgrDB", "loadTaskTypeViewList", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeMgrDB", "loadTaskTypeViewList", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException ex) {
				// ignored
			}
		}
		return retval;
	}
}
