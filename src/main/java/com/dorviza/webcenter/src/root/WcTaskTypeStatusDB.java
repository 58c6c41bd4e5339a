/*
 * Maps WcTaskTypeStatus links to WCTask_Type_Status through the base class's table readers and
 * writers. It also offers two single-link lookups. The first searches the WCtask_type_statusQ view
 * by status name and assembles a view object from the link, status and task type read from the
 * same row. The second searches the table by status ID.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists the links of task types to their statuses (WcTaskTypeStatus) in WCTask_Type_Status;
 * WCtask_type_statusQ gives a link with its status (WCS_) and its task type (WCTT_). In the find
 * methods applyDeletedFlag leaves links flagged deleted out.
 */
public class WcTaskTypeStatusDB extends BaseObjectDB<WcTaskTypeStatus> implements IDestroy {

    private static final Logger _logger = LogMgr.getLogger(WcTaskTypeStatusDB.class);

    public static final String TABLENAME = "WCTask_Type_Status";
    /**
     * The view joins each link to its status and task type. That is why findStatusByTypeAndName
     * reads from the view and not from the table.
     */
    public static final String VIEWNAME = "WCtask_type_statusQ";

    public static class Columns {
        public static final String TASK_TYPE_ID = "Task_Type_ID";
        public static final String STATUS_ID = "Status_ID";
    }

    /**
     * Column names as the view exposes them. WCT_ columns belong to the link and WCS_ columns to
     * the status.
     */
    public static class ViewColumns {
        public static final String ID = "WCT_Id";
        public static final String DELETED = "WCT_Deleted";
        public static final String STATUS_ID = "WCT_Task_Status_ID";
        public static final String TASK_TYPE_ID = "WCT_Task_type_ID";
        public static final String STATUS_NAME = "WCS_Status_Name";
    }

    public WcTaskTypeStatusDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected WcTaskTypeStatus makeItem() {
        return new WcTaskTypeStatus();
    }

    @Override
    protected boolean loadData(ResultSet rs, WcTaskTypeStatus status) throws SQLException {
        // The base class reads the shared columns first. The two IDs are read only when it reports
        // a usable row.
        boolean retval = super.loadData(rs, status);
        if (retval) {
            status.setTaskTypeID(JdbcUtility.getID(rs, Columns.TASK_TYPE_ID));
            status.setStatusID(JdbcUtility.getID(rs, Columns.STATUS_ID));
            // Comes after the setters, each of which sets _Modified.
            status.successfulUpdate();
        }
        return retval;
    }

    /**
     * Reads the link columns (WCT_) of a WCtask_type_statusQ row.
     */
    public boolean loadDataFromView(ResultSet rs, WcTaskTypeStatus status) throws SQLException {
        // Every field is set even when the ID is empty. The return value alone reports whether the
        // row had an ID.
        String id = JdbcUtility.getID(rs, ViewColumns.ID);
        status.setObjectID(id);
        status.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
        status.setTaskTypeID(JdbcUtility.getID(rs, ViewColumns.TASK_TYPE_ID));
        status.setStatusID(JdbcUtility.getID(rs, ViewColumns.STATUS_ID));
        status.successfulUpdate();
        return null != id && 0 != id.length();
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, WcTaskTypeStatus status) {
        formatter.addBooleanField(DELETED, status.isDeleted());
        formatter.addIdField(Columns.TASK_TYPE_ID, status.getTaskTypeID());
        formatter.addIdField(Columns.STATUS_ID, status.getStatusID());
    }

    /**
     * The task type's link to the status of that name (in any letter case) with the status and
     * type, or null.
     */
    public WcTaskTypeStatusView findStatusByTypeAndName(AppContext ctx, String taskTypeID, String statusName,
            boolean applyDeletedFlag) throws SQLException {
        // UPPER on both sides makes the name match case-insensitive. When applyDeletedFlag is
        // false, deleted links can match too. Ordering by the deleted flag then ID puts
        // non-deleted links first where the database sorts false before true. Only the first row
        // is used.
        String sql = "SELECT * FROM " + VIEWNAME + " WHERE " + ViewColumns.TASK_TYPE_ID + " = ? AND UPPER("
                + ViewColumns.STATUS_NAME + ") = UPPER(?)" + (applyDeletedFlag ? " AND " + ViewColumns.DELETED + " = ?" : "")
                + " ORDER BY " + ViewColumns.DELETED + ", " + ViewColumns.ID;
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, taskTypeID);
            ps.setString(2, statusName);
            // Parameter 3 exists only when the deleted clause was appended above.
            if (applyDeletedFlag)
                ps.setBoolean(3, false);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return null;
                WcTaskTypeStatusView view = new WcTaskTypeStatusView();
                WcTaskTypeStatus typeStatus = new WcTaskTypeStatus();
                WcStatus status = new WcStatus();
                WcTaskType type = new WcTaskType();
                // The single view row is read three times, once by each class's own view reader,
                // each taking its prefixed columns.
                loadDataFromView(rs, typeStatus);
                new WcStatusDB().loadDataFromView(rs, status);
                new WcTaskTypeDB().loadDataFromView(rs, type);
                view.setTypeStatus(typeStatus);
                view.setStatus(status);
                view.setType(type);
                return view;
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "findStatusByTypeAndName", sql, ex);
            throw ex;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "findStatusByTypeAndName", sql, ex);
            throw new SQLException(ex);
        }
    }

    /**
     * The task type's link to the status, or null.
     */
    public WcTaskTypeStatus findStatusByTypeAndStatusID(AppContext ctx, String taskTypeID, String statusID,
            boolean applyDeletedFlag) throws SQLException {
        // Queries the base table, so no status name is available. ID and DELETED are inherited
        // column names, and the same ordering puts a non-deleted link first.
        String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.TASK_TYPE_ID + " = ? AND " + Columns.STATUS_ID
                + " = ?" + (applyDeletedFlag ? " AND " + DELETED + " = ?" : "") + " ORDER BY " + DELETED + ", " + ID;
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, taskTypeID);
            ps.setString(2, statusID);
            if (applyDeletedFlag)
                ps.setBoolean(3, false);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return null;
                WcTaskTypeStatus status = new WcTaskTypeStatus();
                loadData(rs, status);
                return status;
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "findStatusByTypeAndStatusID", sql, ex);
            throw ex;
        }
    }

    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        // Passes this class's table name to the base implementation.
        super.markAsDeleted(ctx, Id, TABLENAME);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException {
        // Passes this class's table name to the inherited three-argument destroy.
        destroy(ctx, Id, TABLENAME);
    }
}
