/*
 * Maps WFEngineWait objects to rows of wf_waittriggers through the BaseObjectDB hooks. loadData
 * reads a row's three columns after the base fields, and setupData lists the columns to write.
 * save picks update or insert by whether the wait's object ID is in ID format, and it draws new
 * IDs from a per-site counter. The lookup by trigger and the list of workflows read only rows
 * whose deleted flag is false. Deletes by trigger or workflow go through destroyByForeignKey.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists the timed waits of workflows (WFEngineWait) in wf_waittriggers: which trigger of which
 * workflow fires at which time.
 */
public class WFEngineWaitDB extends BaseObjectDB<WFEngineWait> {

    private static final Logger _logger = LogMgr.getLogger(WFEngineWaitDB.class);

    public static final String TABLENAME = "wf_waittriggers";
    /**
     * This is the counter name passed with the site ID to getNextAvailableIndex when save needs a
     * new ID.
     */
    private static final String ID_INDEX = "LastWaitTriggerIndex";

    public static class Columns {
        public static final String WORKFLOW_ID = "Workflow_ID";
        public static final String TRIGGER_ID = "Trigger_ID";
        public static final String WAIT_UNTIL = "Wait_Until";
    }

    public WFEngineWaitDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected WFEngineWait makeItem() {
        return new WFEngineWait();
    }

    @Override
    protected boolean loadData(ResultSet rs, WFEngineWait wait) throws SQLException {
        boolean retval = super.loadData(rs, wait);
        if (retval) {
            wait.setWorkflowID(JdbcUtility.getString(rs, Columns.WORKFLOW_ID));
            wait.setTriggerID(JdbcUtility.getString(rs, Columns.TRIGGER_ID));
            wait.setWaitUntil(rs.getTimestamp(Columns.WAIT_UNTIL));
            // This call runs after the three setters, each of which sets the modified flag.
            wait.successfulUpdate();
        }
        return retval;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, WFEngineWait wait) {
        // The deleted flag is written with the three columns, and the lookups below filter on it.
        formatter.addBooleanField(DELETED, wait.isDeleted());
        formatter.addStringField(Columns.WORKFLOW_ID, wait.getWorkflowID(), false);
        formatter.addStringField(Columns.TRIGGER_ID, wait.getTriggerID(), false);
        formatter.addTimestampField(Columns.WAIT_UNTIL, wait.getWaitUntil());
    }

    /**
     * Updates the wait's row, or inserts it under a new ID when it has none yet.
     */
    public void save(AppContext ctx, WFEngineWait wait) throws SQLException, Exception {
        // Any object ID that IdGenerator does not accept in ID format leads to an insert. The
        // counter is advanced only in that branch, so updates consume no index.
        if (IdGenerator.isIDFormat(wait.getObjectID()))
            update(ctx, TABLENAME, wait);
        else
            insert(ctx, TABLENAME,
                    IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), ID_INDEX)),
                    wait);
    }

    /**
     * The wait of the trigger. When there is none the returned wait is not loaded.
     */
    public WFEngineWait findByTriggerID(AppContext ctx, String triggerID) throws SQLException {
        WFEngineWait wait = new WFEngineWait();
        // Rows whose deleted flag is set are never returned by this lookup.
        String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.TRIGGER_ID + " = ? AND " + DELETED + " = ?";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, triggerID);
            ps.setBoolean(2, false);
            try (ResultSet rs = ps.executeQuery()) {
                // With no matching row the wait is returned as constructed, with its default
                // fields. With several rows only the first is loaded, and the query has no ORDER
                // BY.
                if (rs.next())
                    loadData(rs, wait);
            }
        }
        catch (SQLException ex) {
            // The failing SQL text is logged before the exception is rethrown unchanged.
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "findByTriggerID", sql, ex);
            throw ex;
        }
        return wait;
    }

    /**
     * The IDs of the workflows that have waits.
     */
    public Collection<String> loadWorkflowsWithWaits(AppContext ctx) throws SQLException {
        // LinkedHashSet keeps the order in which rows arrive and drops any repeated ID.
        Set<String> ids = new LinkedHashSet<>();
        String sql = "SELECT DISTINCT " + Columns.WORKFLOW_ID + " FROM " + TABLENAME + " WHERE " + DELETED + " = ?";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setBoolean(1, false);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    ids.add(rs.getString(1));
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "loadWorkflowsWithWaits", sql, ex);
            throw ex;
        }
        return ids;
    }

    public void deleteByTriggerID(AppContext ctx, String triggerID) throws SQLException {
        // Every row with this trigger ID is removed through the base class, whether or not it is
        // marked deleted.
        destroyByForeignKey(ctx, Columns.TRIGGER_ID, triggerID, TABLENAME);
    }

    public void deleteByWorkflowID(AppContext ctx, String workflowID) throws SQLException {
        destroyByForeignKey(ctx, Columns.WORKFLOW_ID, workflowID, TABLENAME);
    }
}
