package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads task types with their specifications, checklists and statuses, and adds and removes
 * those parts of a task type.
 */
public class WcTaskTypeMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(WcTaskTypeMgrDB.class);

    public WcTaskTypeMgrDB() {
    }

    /**
     * The task type Id, with its specifications, checklist and status links as asked. The
     * creator stays an ID of the task type (getCreatorID); the view has no place for more.
     */
    public WcTaskTypeView loadTaskTypeView(AppContext ctx, String Id, boolean loadCreatorInfo, boolean loadSpecList,
            boolean loadCheckList, boolean loadStatusList) throws SQLException, Exception {
        WcTaskTypeView view = new WcTaskTypeView();
        WcTaskType taskType = new WcTaskType();
        WcTaskTypeDB typeDB = new WcTaskTypeDB();
        typeDB.load(ctx, Id, taskType);
        if (loadSpecList) {
            Vector<WcTaskTypeSpecificationView> specs = new Vector<>();
            typeDB.loadSpecifications(ctx, Id, specs, null);
            view.setSpecList(specs);
        }
        if (loadCheckList) {
            Vector<WcTaskTypeChecklistItem> checklist = new Vector<>();
            typeDB.loadChecklist(ctx, Id, checklist);
            taskType.setChecklist(checklist);
        }
        if (loadStatusList) {
            Vector<WcTaskTypeStatus> statuses = new Vector<>();
            new WcTaskTypeStatusMgrDB().loadTaskTypeStatusList(ctx, Id, statuses);
            taskType.setStatusList(statuses);
            List<String> statusIDs = new ArrayList<>();
            for (WcTaskTypeStatus status : statuses)
                statusIDs.add(status.getStatusID());
            taskType.setStatusIDList(statusIDs);
        }
        view.setTaskType(taskType);
        return view;
    }

    /** Runs the wctask_typesQ query narrowed by the filters and gives each task type as a view. */
    private List<WcTaskTypeView> loadViews(AppContext ctx, Vector filterList) throws SQLException {
        List<WcTaskTypeView> views = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(WcTaskTypeDB.VIEWNAME);
        if (null != filterList && !filterList.isEmpty())
            new Filter().buildWhereClause(formatter, filterList);
        String sql = formatter.getStatement() + " ORDER BY " + WcTaskTypeDB.ViewColumns.TYPENAME + ", "
                + WcTaskTypeDB.ViewColumns.ID;
        WcTaskTypeDB typeDB = new WcTaskTypeDB();
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                WcTaskType taskType = new WcTaskType();
                if (typeDB.loadDataAndIconFromView(rs, taskType, true, true)) {
                    WcTaskTypeView view = new WcTaskTypeView();
                    view.setTaskType(taskType);
                    views.add(view);
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WcTaskTypeMgrDB", "loadViews", sql, ex);
            throw ex;
        }
        return views;
    }

    /**
     * Replaces list with the non-deleted task types (with icon and workflow flag) by name,
     * narrowed by the optional filters. True when the list is not empty.
     */
    public boolean loadTaskTypeViewList(AppContext ctx, Vector<WcTaskTypeView> list, Vector filterList)
            throws SQLException {
        List<WcTaskTypeView> views = loadViews(ctx, filterList);
        list.removeAllElements();
        list.addAll(views);
        return !list.isEmpty();
    }

    /**
     * Fills map with the non-deleted task types by ID. True when any was found.
     */
    public boolean loadTaskTypeViewMap(AppContext ctx, Map<String, WcTaskTypeView> map) throws SQLException {
        List<WcTaskTypeView> views = loadViews(ctx, null);
        for (WcTaskTypeView view : views)
            map.put(view.getTaskType().getObjectID(), view);
        return !views.isEmpty();
    }

    public void addTaskTypeChecklistItems(AppContext ctx, Vector<WcTaskTypeChecklistItem> items, String taskTypeID)
            throws SQLException, Exception {
        WcTaskTypeChecklistItemDB itemDB = new WcTaskTypeChecklistItemDB();
        for (WcTaskTypeChecklistItem item : items) {
            item.setTaskTypeID(taskTypeID);
            itemDB.insert(ctx, ctx.getIdGenerator().getWcTaskTypeCheckID(ctx.getSiteID()), item);
        }
    }

    /**
     * Flags the checklist items deleted, in the task type and on its project tasks.
     */
    public void removeTaskTypeChecklistItems(AppContext ctx, Vector<String> itemIDs, String taskTypeID)
            throws SQLException, Exception {
        WcTaskTypeChecklistItemDB itemDB = new WcTaskTypeChecklistItemDB();
        for (String itemID : itemIDs) {
            itemDB.markAsDeletedByChecklistItemAndType(ctx, itemID, taskTypeID);
            itemDB.markAsDeleted(ctx, itemID);
        }
    }

    public void addTaskTypeSpecifications(AppContext ctx, Vector<WcTaskTypeSpecification> specs, String taskTypeID)
            throws SQLException, Exception {
        WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
        for (WcTaskTypeSpecification spec : specs) {
            spec.setTaskTypeID(taskTypeID);
            specDB.insert(ctx, ctx.getIdGenerator().getWcTaskTypeSpecificationID(ctx.getSiteID()), spec);
        }
    }

    /**
     * Flags the specifications (attribute IDs) deleted, in the task type and on its project
     * tasks.
     */
    public void removeTaskTypeSpecifications(AppContext ctx, Vector<String> specIDs, String taskTypeID)
            throws SQLException, Exception {
        WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
        for (String specID : specIDs) {
            specDB.markAsDeletedBySpecificationAndType(ctx, specID, taskTypeID);
            specDB.markAsDeleted(ctx, specID, taskTypeID);
        }
    }

    /**
     * Links the statuses to the task type; a link flagged deleted is restored.
     */
    public void addTaskTypeStatuses(AppContext ctx, Vector<String> statusIDs, String taskTypeID)
            throws SQLException, Exception {
        WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
        for (String statusID : statusIDs) {
            WcTaskTypeStatus link = statusDB.findStatusByTypeAndStatusID(ctx, taskTypeID, statusID, false);
            if (null == link) {
                link = new WcTaskTypeStatus();
                link.setTaskTypeID(taskTypeID);
                link.setStatusID(statusID);
                statusDB.insert(ctx, ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID()), link);
            }
            else if (link.isDeleted()) {
                statusDB.unmarkAsDeleted(ctx, link.getObjectID(), WcTaskTypeStatusDB.TABLENAME);
            }
        }
    }

    /**
     * Flags the task type's links to the statuses deleted. A status that a non-deleted task of
     * the type has is refused with SQLForeignKeyException before anything is changed.
     */
    public void removeTaskTypeStatuses(AppContext ctx, Vector<String> statusIDs, String taskTypeID)
            throws SQLException, Exception {
        String sql = "SELECT COUNT(*) FROM " + ProjectWcTaskDB.TABLENAME + " WHERE "
                + ProjectWcTaskDB.Columns.TASK_TYPE_ID + " = ? AND " + ProjectWcTaskDB.Columns.STATUS_ID + " = ? AND "
                + BaseObjectDB.DELETED + " = ?";
        for (String statusID : statusIDs) {
            try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
                ps.setString(1, taskTypeID);
                ps.setString(2, statusID);
                ps.setBoolean(3, false);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && rs.getInt(1) > 0)
                        throw new SQLForeignKeyException("Status is in use by tasks of the task type");
                }
            }
        }
        WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
        for (String statusID : statusIDs) {
            WcTaskTypeStatus link = statusDB.findStatusByTypeAndStatusID(ctx, taskTypeID, statusID, true);
            if (null != link)
                statusDB.markAsDeleted(ctx, link.getObjectID());
        }
    }

    /**
     * Destroys the task types, and the task type parts, flagged deleted longer than age hours
     * ago.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        BaseMgr.cleanup(ctx, age, running, WcTaskTypeStatusDB.TABLENAME, new WcTaskTypeStatusDB());
        BaseMgr.cleanup(ctx, age, running, WcTaskTypeSpecificationDB.TABLENAME, new WcTaskTypeSpecificationDB());
        BaseMgr.cleanup(ctx, age, running, WcTaskTypeChecklistItemDB.TABLENAME, new WcTaskTypeChecklistItemDB());
        BaseMgr.cleanup(ctx, age, running, WcTaskTypeDB.TABLENAME, new WcTaskTypeDB());
    }
}
