/*
 * Queries group management history through the context's shared SqlSelectFormatter. One method
 * builds a paged, ordered list of history views, and the other reads a single value over the same
 * filter. Both clear the formatter, add fields, apply addWhereClause, render the statement and run
 * it on the context connection. addWhereClause either narrows rows to one group ID or, when there
 * is no target, joins Groups and filters on the role flag.
 */
package com.dorviza.webcenter.audittrail.group;

import com.dorviza.webcenter.history.filter.GroupHistoryFilter;
import com.dorviza.webcenter.history.filter.SortOrderOption;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.BaseMgr;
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

public class GroupManagementHistoryMgrDB extends BaseMgr {
    private static final Logger _logger = LogMgr.getLogger(GroupManagementHistoryMgrDB.class);

    public List<GroupManagementHistoryView> loadGroupManagementHistoryRecords(AppContext ctx, GroupHistoryFilter filter) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may still hold an earlier query, so it is
        // cleared before any field is added.
        formatter.clear();

        HistoryUtil.setupResultFields(formatter, "Group_Management_History");

        addWhereClause(formatter, filter);

        HistoryUtil.setupGenericOrder(formatter, filter, "Group_Management_History");

        // Event_id becomes an extra sort key only when the chosen sort is not by event. The
        // operator, group and row ID keys that follow give a final order, so rows with equal sort
        // values keep their places across pages.
        if (filter.getSort() != SortOrderOption.EVENT) {
            formatter.addOrderByField("Event_id");
        }

        formatter.addOrderByField("Group_Management_History.Operator_id");
        formatter.addOrderByField("Group_Management_History.Group_id");
        formatter.addOrderByField("Group_Management_History.ID");

        String query = formatter.getStatement();
        return buildGroupManagementHistory(ctx, query, filter.getPageNumber(), filter.getPageSize());
    }

    public int loadGroupManagementHistoryRecordsCount(AppContext ctx, GroupHistoryFilter filter) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        String idField = "Group_Management_History.ID";
        formatter.addResultField(idField, (short) 9);
        formatter.setView("Group_Management_History");

        // The two Users joins, aliased U_ for the operator and DEL_ for the delegator, are added
        // only when an operator last-name filter is present.
        if (filter.getOperatorLastName().isPresent()) {
            formatter.addJoin("Users", "U_", "Group_Management_History.Operator_id", "U_.ID", (short) 0);
            formatter.addJoin("Users", "DEL_", "Group_Management_History.Delegator_id", "DEL_.ID", (short) 1);
        }

        addWhereClause(formatter, filter);

        formatter.addStringWhereField("(cont", "Group_Management_History.New_Value", (short) 16, (short) -1);

        try (
                Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(formatter.getStatement())
        ) {
            // The first column of the first row is returned. An empty result gives -1 rather than
            // 0.
            if (rs.next()) {
                return JdbcUtility.getInt(rs, 1);
            } else {
                return -1;
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "GroupManagementHistoryDB::loadGroupManagementHistoryRecordsCount", e);
            throw e;
        }
    }

    private void addWhereClause(SqlSelectFormatter formatter, GroupHistoryFilter filter) {
        HistoryUtil.setupGenericWhereFields(formatter, filter, "Group_Management_History");

        // Without a target ID, history is scoped by joining Groups and matching IsRole to the
        // filter's role flag. With one, rows are limited to that group ID.
        if (!filter.getTargetID().isPresent()) {
            formatter.addJoin("Groups", "Groups", "Groups.ID", "Group_Management_History.Group_id", (short) 0);
            formatter.addBooleanWhereField(filter.isRole(), "Groups.IsRole");
        } else {
            String targetID = filter.getTargetID().get();
            formatter.addIdWhereField(targetID, "Group_Management_History.Group_id", (short) 1);
        }
    }

    private List<GroupManagementHistoryView> buildGroupManagementHistory(AppContext ctx, String statementString, int pageNumber, int pageSize) throws SQLException {
        try (
                Statement s = ctx.getConnection().createStatement();
                ResultSet resultSet = s.executeQuery(statementString)
        ) {
            GroupManagementHistoryDB historyDB = new GroupManagementHistoryDB();
            List<GroupManagementHistoryView> historyList = new ArrayList<>();

            // The filter's page number is passed through here, and historyDB fills each
            // GroupManagementHistory from the current row.
            HistoryUtil.loadHistoryView(
                    resultSet,
                    historyList,
                    pageNumber,
                    pageSize,
                    GroupManagementHistoryView::new,
                    rs -> {
                        try {
                            GroupManagementHistory history = new GroupManagementHistory();
                            historyDB.loadData(rs, history);
                            return history;
                        } catch (SQLException e) {
                            _logger.log(Level.SEVERE, "GroupManagementHistoryMgrDB:buildGroupManagementHistory", e);
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                        }
                    }
            );

            return historyList;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "GroupManagementHistoryMgrDB:buildGroupManagementHistory", ex);
            throw ex;
        }
    }
}
