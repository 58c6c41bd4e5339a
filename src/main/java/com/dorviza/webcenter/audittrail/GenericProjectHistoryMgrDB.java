package com.dorviza.webcenter.audittrail;

import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.SortOrderOption;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.ProjectHistoryDB;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * GenericProjectHistoryMgrDB.java
 *
 * @param <T> type of history view
 * @param <FILTER> history filter
 */
public abstract class GenericProjectHistoryMgrDB<T extends HistoryRecordView, FILTER extends HistoryFilter> extends BaseMgr {
	
	/**
	 * 
	 * Get the logger.
	 * 
	 * @return <p>{@link Logger}.</p>
	 */
	protected abstract Logger getLogger();
	
	/**
	 * Adds specific SQL clause.
	 * 
	 * @param sbStatement {@link SqlSelectFormatter}
	 * @param historyFilter {@link HistoryFilter}
	 */
	protected abstract void addSpecificSQLClause(SqlSelectFormatter sbStatement, FILTER historyFilter);
	
	/**
	 * Load history records from the statement defined in parameter.
	 * 
	 * @param ctx {@link AppContext}
	 * @param statement {@link String}
	 * @param historyFilter {@link HistoryFilter}
	 * @return list of history records
	 * @throws SQLException 
	 */
	protected abstract List<T> loadHistoryRecords(AppContext ctx, String statement, FILTER historyFilter) throws SQLException;
	
	/**
	 * 
	 * Adds generic where clause.
	 * 
	 * @param sbStatement {@link SqlSelectFormatter}
	 * @param historyFilter {@link HistoryFilter}
	 */
	private void addGenericWhereClause(SqlSelectFormatter sbStatement, FILTER historyFilter) {
		// Maps the generic filter fields onto Project_History columns and onto the op and del last
		// names, so the joins from setupGenericView must already be in place.
		HistoryUtil.setupGenericWhereFields(sbStatement, historyFilter, "Project_History.Event_id", "Project_History.Event_Date", "op.LastName", "del.LastName");
		
		sbStatement.addStringWhereField("(cont", "Project_History.New_Value", (short) 16, (short) -1);
	}
	
	/**
	 * Setup the generic view
	 * 
	 * @param sbStatement {@link SqlSelectFormatter}
	 * @param historyFilter {@link HistoryFilter}
	 */
	protected void setupGenericView(SqlSelectFormatter sbStatement, FILTER historyFilter) {
		// Both callers run this before any where clause, because the where and order clauses refer
		// to the op and del aliases declared here.
		sbStatement.setView("Project_History");
		// op is the operator, joined on Operator_id.
		sbStatement.addJoin("Users", "op", "Project_History.Operator_id", "op.ID", (short) 0);
		// del is the delegator, joined on Delegator_Id, with a different join flag from op.
		sbStatement.addJoin("Users", "del", "Project_History.Delegator_Id", "del.ID", (short) 1);
	}
	
	/**
	 * Load all history records
	 * 
	 * @param ctx {@link AppContext}
	 * @param historyFilter {@link HistoryFilter}
	 * @return list of history records for the requested page
	 * @throws SQLException 
	 */
	public List<T> loadHistoryRecords(AppContext ctx, FILTER historyFilter) throws SQLException {
		// The formatter comes from the context and is reused, so clear it to drop any state left
		// by an earlier query.
		SqlSelectFormatter sbStatement = ctx.getSqlSelectFormatter();
		sbStatement.clear();
		// Order matters: result fields, then view and joins, then generic and subclass where
		// clauses, then ordering, then paging.
		setupViewResultFields(sbStatement, historyFilter);
		setupGenericView(sbStatement, historyFilter);
		addGenericWhereClause(sbStatement, historyFilter);
		addSpecificSQLClause(sbStatement, historyFilter);
		// These order names are result aliases set up by setupViewResultFields, so an override of
		// that method must keep them.
		HistoryUtil.setupGenericOrder(sbStatement, historyFilter, "PH_Event_id", "U_LastName", "PH_Event_Date");
		// PH_Id is the tie-breaker, so records with equal sort values keep the same order from one
		// page to the next.
		if (historyFilter.getSort() != SortOrderOption.DATE_ASC) {
			sbStatement.addOrderByField("PH_Id", (short) -1, (short)1);
		} else {
			// Secondary order by id
			sbStatement.addOrderByField("PH_Id");
		}
		// Only the requested page is fetched, and the subclass maps its rows into views.
		return loadHistoryRecords(ctx, sbStatement.getPagedStatement(historyFilter.getPageNumber(), historyFilter.getPageSize()), historyFilter);
	}
	
	/**
	 * Load the count of history records.
	 * 
	 * @param ctx {@link AppContext}
	 * @param historyFilter {@link HistoryFilter}
	 * @return the record count, or -1 if no row was returned
	 * @throws SQLException 
	 */
	public int loadHistoryRecordsCount(AppContext ctx, FILTER historyFilter) throws SQLException {
		// Same view, joins and filters as loadHistoryRecords, but with no ordering or paging.
		SqlSelectFormatter sbStatement = ctx.getSqlSelectFormatter();
		sbStatement.clear();
		// Only one column is selected, and its first value is read as an int below.
		sbStatement.addResultField("Project_History.ID", (short) 9);
		setupGenericView(sbStatement, historyFilter);
		addGenericWhereClause(sbStatement, historyFilter);
		addSpecificSQLClause(sbStatement, historyFilter);
		sbStatement.addStringWhereField("(cont", "Project_History.New_Value", (short) 16,
				(short) -1);
		// try-with-resources closes the result set and the statement even when the query fails.
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(sbStatement.getStatement());) {
			if (rs.next()) { 
				return JdbcUtility.getInt(rs, 1);
			} 
		} catch (SQLException e) {
			// Logged here and then rethrown so the caller still sees the failure.
			getLogger().log(Level.SEVERE, "GenericProjectHistoryMgrDB::loadHistoryRecordsCount", e); //$NON-NLS-1$
			throw e;
		}
		// -1 means no row came back, which callers must tell apart from a real count of 0.
		return -1;
	}
	
	/**
	 * 
	 * Setup view result fields.
	 * 
	 * @param sbStatement {@link SqlSelectFormatter}
	 * @param historyFilter {@link HistoryFilter}
	 */
	protected void setupViewResultFields(SqlSelectFormatter sbStatement, FILTER historyFilter) {
		// Base, operator and delegator fields supply the PH_ and U_ aliases used for ordering.
		ProjectHistoryDB.setupViewResultFields(sbStatement);
		ProjectHistoryDB.setupViewOperatorResultFields(sbStatement);
		ProjectHistoryDB.setupViewDelegatorResultFields(sbStatement);
	}

}
