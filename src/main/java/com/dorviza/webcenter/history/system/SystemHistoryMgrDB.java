/*
 * Reads system history records for paged history views. One query counts the rows that match a
 * HistoryFilter. Another loads one page of rows and turns each into a SystemHistoryView holding
 * the history record, its operator and, when present, its delegator. Both queries are built on the
 * context's SqlSelectFormatter, which each method clears first. Both apply the filter through
 * addWhereClause.
 */
package com.dorviza.webcenter.history.system;

import com.dorviza.webcenter.audittrail.system.SystemHistory;
import com.dorviza.webcenter.audittrail.system.SystemHistoryView;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class SystemHistoryMgrDB {
	public static final Logger logger = LogMgr.getLogger(SystemHistoryMgrDB.class);

	/**
	 * Adds the generic history conditions on System_History, with last_modified as the date
	 * column. Then a target ID, when present, is matched against Object_ID.
	 */
	protected void addWhereClause(SqlSelectFormatter formatter, HistoryFilter filter) {
		HistoryUtil.setupGenericWhereFields(formatter, filter, "System_History", "last_modified");

		// The target ID filters Object_ID instead of ID
		filter.getTargetID().ifPresent(targetID -> formatter.addIdWhereField(targetID, "Object_ID"));
	}


	/**
	 * Returns the integer in the first column of the first result row, or -1 when the query yields
	 * no row; SQL failures reach the caller unchanged.
	 */
	public int loadSystemHistoryRecordsCount(AppContext ctx, HistoryFilter filter) throws SQLException {

		String	operatorTableAlias = "U_",
				delegatorTableAlias = "DEL_";

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		// The formatter comes from the context and may still hold an earlier query, so it has to
		// be cleared before any field is added.
		formatter.clear();

		formatter.addResultField("System_History.ID", (short) 9);
		formatter.setView("System_History");

		// Users is joined twice, under U_ for the operator and DEL_ for the delegator, but only
		// when an operator last name is filtered; both joins are added before addWhereClause
		// builds the conditions.
		if(filter.getOperatorLastName().isPresent()) {
			formatter.addJoin("Users", operatorTableAlias, "System_History.Operator_ID", operatorTableAlias + ".ID", (short) 0);
			formatter.addJoin("Users", delegatorTableAlias, "System_History.Delegator_ID", delegatorTableAlias + ".ID", (short) 1);
		}

		addWhereClause(formatter, filter);

		try (
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(formatter.getStatement())
		) {
			if (rs.next()) {
				return JdbcUtility.getInt(rs, 1);
			}
		} catch (SQLException e) {
			throw(e);
		}

		return -1;
	}

	/**
	 * Builds one page of views. Rows that SystemHistoryDB cannot load are skipped, so a page may
	 * hold fewer entries than the page size. SQL failures are rethrown as
	 * WebCenterRemoteException.
	 */
	public List<SystemHistoryView> loadSystemHistoryRecordViews(AppContext ctx, HistoryFilter filter) {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();

		HistoryUtil.setupResultFields(formatter, "System_History");

		addWhereClause(formatter, filter);

		HistoryUtil.setupGenericOrder(formatter, filter, "System_History", "last_modified");
		// ID as the last sort key gives rows with equal ordering values a fixed order, so
		// consecutive pages neither repeat nor skip records.
		formatter.addOrderByField("ID");

		final String	query = formatter.getPagedStatement(filter.getPageNumber(), filter.getPageSize());

		SystemHistoryView	sysHistoryView = null;

		try (
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(query)
		) {

			List<SystemHistoryView>	viewList = new ArrayList<>();

			while(rs.next()) {

				// A fresh view is needed for each row, because every view that loads is kept in
				// the returned list.
				sysHistoryView = new SystemHistoryView();

				if(loadViewData(rs, sysHistoryView)) {
					viewList.add(sysHistoryView);
				}

			}

			return viewList;

		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Fills the view from the current row: first the history record, then the operator from
	 * U_-prefixed columns. Returns false and leaves the view untouched when the history record
	 * does not load.
	 */
	private boolean loadViewData(ResultSet rs, SystemHistoryView sysHistoryView) throws SQLException {

		boolean	retval = false;
		final String	operatorAlias = "U_",
						delegatorAlias = "DEL_";

		try {
			// Load data for each object, and hand them over to the view object

			final SystemHistory		sysHistory = new SystemHistory();
			final SystemHistoryDB	sysHistoryDB = new SystemHistoryDB();
			final UserDB			userDB = new UserDB();

			retval = sysHistoryDB.loadData(rs, sysHistory);

			if(retval) {

				// Set the history record in the view record
				sysHistoryView.setHistory(sysHistory);

				// Load the Operator too
				User operatorUser = userDB.loadSimpleUserInfo(rs, operatorAlias);
				operatorUser.setDeleted(JdbcUtility.getBoolean(rs, operatorAlias + "Deleted"));
				operatorUser.successfulUpdate();
				sysHistoryView.setOperator(operatorUser);

				// And Delegator, if existing
				if(IdGenerator.isIDFormat(JdbcUtility.getID(rs, delegatorAlias + "ID"))) {
					User delegatorUser = userDB.loadSimpleUserInfo(rs, delegatorAlias);
					delegatorUser.setDeleted(JdbcUtility.getBoolean(rs, delegatorAlias + "Deleted"));
					delegatorUser.successfulUpdate();
					sysHistoryView.setDelegator(delegatorUser);
				}

				retval = true;
			}

		} catch(SQLException ex) {
			throw ex;
		}

		return retval;
	}


}
