/*
 * Loads, with one query, the ordered specification attribute IDs for many task types at once. It
 * returns them as a map from task type ID to list. Every requested ID is entered with an empty
 * list first, and then the rows of the WcTaskTypeSpecificationDB view are appended in query order.
 * The caller supplies the connection through AppContext.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the specification attributes of several task types at once.
 */
public class WcTaskTypeSpecificationMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(WcTaskTypeSpecificationMgrDB.class);

    public WcTaskTypeSpecificationMgrDB() {
    }

    /**
     * The attribute IDs of each task type's non-deleted specifications in display order, by
     * task type ID; a task type without any maps to an empty list.
     */
    public Map<String, List<String>> loadTaskTypeSpecificationList(AppContext ctx, Collection<String> taskTypeIDs)
            throws SQLException {
        // Seeding each requested ID first means a type with no rows still maps to an empty list
        // instead of being absent.
        Map<String, List<String>> result = new HashMap<>();
        for (String id : taskTypeIDs)
            result.put(id, new ArrayList<>());
        // Returning here avoids building "IN ()", which is not valid SQL.
        if (taskTypeIDs.isEmpty())
            return result;
        // Builds one placeholder per ID. For example, three IDs give "IN (?, ?, ?)". Ordering by
        // display order and then ID fixes the list order, and ID breaks ties between equal display
        // orders.
        String sql = "SELECT " + WcTaskTypeSpecificationDB.ViewColumns.TASKTYPE_ID + ", "
                + WcTaskTypeSpecificationDB.ViewColumns.ATTRIBUTE_ID + " FROM " + WcTaskTypeSpecificationDB.VIEWNAME
                + " WHERE " + WcTaskTypeSpecificationDB.ViewColumns.TASKTYPE_ID + " IN ("
                + String.join(", ", Collections.nCopies(taskTypeIDs.size(), "?")) + ") ORDER BY "
                + WcTaskTypeSpecificationDB.ViewColumns.DISPLAY_ORDER + ", " + WcTaskTypeSpecificationDB.ViewColumns.ID;
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            // JDBC parameters start at 1. They are bound in the collection's own iteration order,
            // matching the placeholder count.
            int i = 1;
            for (String id : taskTypeIDs)
                ps.setString(i++, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String typeID = JdbcUtility.getID(rs, WcTaskTypeSpecificationDB.ViewColumns.TASKTYPE_ID);
                    // computeIfAbsent lets a row whose type ID is not among the seeded keys start
                    // its own list instead of failing.
                    result.computeIfAbsent(typeID, k -> new ArrayList<>())
                            .add(JdbcUtility.getID(rs, WcTaskTypeSpecificationDB.ViewColumns.ATTRIBUTE_ID));
                }
            }
        }
        catch (SQLException ex) {
            // The SQL text is logged with the exception, which is then rethrown unchanged.
            _logger.logp(Level.SEVERE, "WcTaskTypeSpecificationMgrDB", "loadTaskTypeSpecificationList", sql, ex);
            throw ex;
        }
        return result;
    }
}
