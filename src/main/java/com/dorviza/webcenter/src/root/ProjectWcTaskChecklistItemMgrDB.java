/*
 * Reads the checklist of one project task from the checklist view and tells whether any item of it
 * is still unchecked. loadProjectWcTaskChecklist builds a select on the view through the context's
 * shared SQL formatter, adds optional filters, then the project and task conditions and the sort
 * order. It turns each row into a view object holding its task type checklist item and, when the
 * row names a checking user, that user. isTaskChecklistComplete counts the unchecked rows of the
 * same view, and cleanup passes the table and a row reader to the base class cleanup.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskChecklistView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the checklists of project tasks from Project_WCtask_ChecklistQ: each item with its task
 * type checklist item and the user who checked it.
 */
public class ProjectWcTaskChecklistItemMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskChecklistItemMgrDB.class);

    public ProjectWcTaskChecklistItemMgrDB() {
    }

    /**
     * Replaces list with the checklist of the project's task, in display order, narrowed by the
     * optional filters. True when the list is not empty.
     */
    public boolean loadProjectWcTaskChecklist(AppContext ctx, Vector<ProjectWcTaskChecklistView> list, String projectID,
            String taskID, Vector filterList) throws SQLException, Exception {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter belongs to the context and may still hold an earlier statement, so it is
        // cleared before the view is set.
        formatter.clear();
        formatter.setView(ProjectWcTaskChecklistItemDB.VIEWNAME);
        if (null != filterList && !filterList.isEmpty())
            new Filter().buildWhereClause(formatter, filterList);
        String sql = formatter.getStatement();
        // The filters may already have produced a WHERE clause, in which case the project and task
        // conditions are joined with AND. The match is case-insensitive and needs spaces around
        // WHERE. Rows are sorted by the type item's display order, with equal orders broken by the
        // item ID.
        sql += (sql.toUpperCase().contains(" WHERE ") ? " AND " : " WHERE ")
                + ProjectWcTaskChecklistItemDB.ViewColumns.PROJECT_ID + " = ? AND "
                + ProjectWcTaskChecklistItemDB.ViewColumns.TASK_ID + " = ? ORDER BY WCTCHK_Display_Order, "
                + ProjectWcTaskChecklistItemDB.ViewColumns.ID;
        // Rows are first collected here, so list keeps its old content if the query throws before
        // all rows are read.
        Vector<ProjectWcTaskChecklistView> loaded = new Vector<>();
        ProjectWcTaskChecklistItemDB itemDB = new ProjectWcTaskChecklistItemDB();
        UserDB userDB = new UserDB();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, projectID);
            ps.setString(2, taskID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ProjectWcTaskChecklistView view = new ProjectWcTaskChecklistView();
                    // A row that loadViewData rejects is skipped, and no type item or user is
                    // built for it.
                    if (!itemDB.loadViewData(rs, view))
                        continue;
                    WcTaskTypeChecklistItem typeItem = new WcTaskTypeChecklistItem();
                    // The task type checklist item is read from the same row through its own view
                    // columns, so the view must carry them. successfulUpdate then marks it as
                    // loaded rather than changed.
                    typeItem.setObjectID(JdbcUtility.getID(rs, WcTaskTypeChecklistItemDB.ViewColumns.ID));
                    typeItem.setDeleted(JdbcUtility.getBoolean(rs, WcTaskTypeChecklistItemDB.ViewColumns.DELETED));
                    typeItem.setTaskTypeID(JdbcUtility.getID(rs, WcTaskTypeChecklistItemDB.ViewColumns.TASK_TYPE_ID));
                    typeItem.setItemName(JdbcUtility.getString(rs, WcTaskTypeChecklistItemDB.ViewColumns.ITEMNAME));
                    typeItem.setDisplayOrder(JdbcUtility.getInt(rs, WcTaskTypeChecklistItemDB.ViewColumns.DISPLAY_ORDER));
                    typeItem.successfulUpdate();
                    view.setChecklistItem(typeItem);
                    // The user columns are read only when the check user ID has the generated ID
                    // format. An item nobody has checked, holding an empty ID, therefore gets no
                    // user object.
                    if (IdGenerator.isIDFormat(view.getCheckUserID())) {
                        User checkUser = new User();
                        userDB.loadDataFromView(rs, checkUser);
                        view.setCheckUser(checkUser);
                    }
                    view.successfulUpdate();
                    loaded.add(view);
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskChecklistItemMgrDB", "loadProjectWcTaskChecklist", sql, ex);
            throw ex;
        }
        // The list is replaced only after the whole result has been read, and its earlier elements
        // are dropped even when no row matched.
        list.removeAllElements();
        list.addAll(loaded);
        return !list.isEmpty();
    }

    /**
     * True when no item of the task's checklist is left unchecked.
     */
    public boolean isTaskChecklistComplete(AppContext ctx, String projectID, String taskID) throws SQLException {
        String sql = "SELECT COUNT(*) FROM " + ProjectWcTaskChecklistItemDB.VIEWNAME + " WHERE "
                + ProjectWcTaskChecklistItemDB.ViewColumns.PROJECT_ID + " = ? AND "
                + ProjectWcTaskChecklistItemDB.ViewColumns.TASK_ID + " = ? AND "
                + ProjectWcTaskChecklistItemDB.ViewColumns.IS_CHECKED + " = ?";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, projectID);
            ps.setString(2, taskID);
            // Binds false to the checked-flag parameter, so only unchecked items are counted.
            ps.setBoolean(3, false);
            try (ResultSet rs = ps.executeQuery()) {
                // A count of zero, or no result row at all, means complete. A task with no
                // checklist items therefore counts as complete.
                return !rs.next() || 0 == rs.getInt(1);
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskChecklistItemMgrDB", "isTaskChecklistComplete", sql, ex);
            throw ex;
        }
    }

    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        // Hands this table and a fresh row reader to the base class cleanup together with the age
        // and the running flag it receives.
        BaseMgr.cleanup(ctx, age, running, ProjectWcTaskChecklistItemDB.TABLENAME, new ProjectWcTaskChecklistItemDB());
    }
}
