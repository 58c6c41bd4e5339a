/*
 * Builds each query in the context's shared SqlSelectFormatter and runs it on the context's
 * connection. The page loader and the counter both go through addWhereClause, so they apply the
 * same generic filters and target-user restriction. The page loader adds the standard result
 * fields and ordering, then reads rows through HistoryUtil.loadHistoryView, which turns each row
 * into a UserManagementHistory via UserManagementHistoryDB and keeps only the requested page. The
 * counter selects the ID column alone and returns the first column of the first row.
 */
package com.dorviza.webcenter.audittrail.user;

import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.SortOrderOption;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.UserManagementHistory;
import com.dorviza.webcenter.src.root.UserManagementHistoryDB;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads user management history through a {@link HistoryFilter}, either as one page of records or
 * as a record count. The target of the filter is the user the events concern.
 */
public class UserManagementHistoryMgrDB extends BaseMgr {
    private static final Logger _logger = LogMgr.getLogger(UserManagementHistoryMgrDB.class);

    /**
     * Both query builders use this table name in every field and join, so each part of a statement
     * refers to the same table.
     */
    private static final String TABLE = UserManagementHistoryDB.TABLENAME;

    public List<UserManagementHistoryView> loadUserManagementHistoryRecordViews(AppContext ctx, HistoryFilter filter) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and is cleared first. Otherwise fields, joins or
        // order terms from an earlier query built in it would end up in this statement.
        formatter.clear();

        HistoryUtil.setupResultFields(formatter, TABLE);

        addWhereClause(formatter, filter);

        HistoryUtil.setupGenericOrder(formatter, filter, TABLE);

        // When the sort is EVENT, Event_id is already part of the generic order, so it is added
        // here only for other sorts.
        if (filter.getSort() != SortOrderOption.EVENT) {
            formatter.addOrderByField("Event_id");
        }
        // The order ends with the row ID, which gives tied rows a fixed order so page boundaries
        // stay the same between calls.
        formatter.addOrderByField(TABLE + ".Operator_id");
        formatter.addOrderByField(TABLE + ".Event_user_id");
        formatter.addOrderByField(TABLE + ".ID");

        try (
                Statement s = ctx.getConnection().createStatement();
                ResultSet resultSet = s.executeQuery(formatter.getStatement())
        ) {
            // One UserManagementHistoryDB reads every row of the result set.
            UserManagementHistoryDB historyDB = new UserManagementHistoryDB();
            List<UserManagementHistoryView> historyList = new ArrayList<>();
            // Paging happens while rows are read, using the page number and size from the filter
            // rather than a limit in SQL.
            HistoryUtil.loadHistoryView(
                    resultSet,
                    historyList,
                    filter.getPageNumber(),
                    filter.getPageSize(),
                    UserManagementHistoryView::new,
                    rs -> {
                        // The row mapper logs a SQLException and rethrows it as
                        // WebCenterRemoteException with the unknown-SQL tag. Such a failure leaves
                        // this method as that exception, not as SQLException.
                        try {
                            UserManagementHistory history = new UserManagementHistory();
                            historyDB.loadData(rs, history);
                            return history;
                        } catch (SQLException e) {
                            _logger.log(Level.SEVERE, "UserManagementHistoryMgrDB:loadUserManagementHistoryRecordViews", e);
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                        }
                    }
            );
            return historyList;
        }
    }

    /**
     * Counts the records, continuation rows left out. Returns -1 when the query yields no row.
     */
    public int loadUserManagementHistoryRecordsCount(AppContext ctx, HistoryFilter filter) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.addResultField(TABLE + ".ID", (short) 9);
        formatter.setView(TABLE);

        // The Users table is joined only when the operator last-name filter is present, once on
        // Operator_id under alias U_ and once on Delegator_id under alias DEL_.
        if (filter.getOperatorLastName().isPresent()) {
            formatter.addJoin("Users", "U_", TABLE + ".Operator_id", "U_.ID", (short) 0);
            formatter.addJoin("Users", "DEL_", TABLE + ".Delegator_id", "DEL_.ID", (short) 1);
        }

        addWhereClause(formatter, filter);

        formatter.addStringWhereField("(cont", TABLE + ".New_Value", (short) 16, (short) -1);

        try (
                Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(formatter.getStatement())
        ) {
            // Returns -1 when the query yields no row at all, which sets that case apart from any
            // count the first row carries.
            return rs.next() ? JdbcUtility.getInt(rs, 1) : -1;
        }
    }

    /**
     * With no target ID, only the generic filters apply. With one, rows are limited to those whose
     * Event_user_id equals it.
     */
    private void addWhereClause(SqlSelectFormatter formatter, HistoryFilter filter) {
        HistoryUtil.setupGenericWhereFields(formatter, filter, TABLE);
        filter.getTargetID().ifPresent(targetID -> formatter.addIdWhereField(targetID, TABLE + ".Event_user_id", (short) 1));
    }
}
