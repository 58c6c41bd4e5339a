/*
 * Loads the status rows from the WC_Statuses view that are not marked deleted into a
 * caller-supplied list, ordered by Display_Order and optionally narrowed by criteria. It also
 * hands age-based cleanup of that view to the inherited cleanup routine.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Manager for loading and cleaning up {@link WcStatus} records in the database
 */
@SuppressWarnings({"deprecation", "WeakerAccess", "unused"})
public class WcStatusMgrDB extends BaseMgr {

    /**
     * Logger
     */
    private static final Logger logger = LogMgr.getLogger(WcStatusMgrDB.class);

    public static void cleanup(AppContext ctx, int age, final AtomicBoolean running) throws SQLException, Exception {
        // The running flag is passed through unchanged, with WC_Statuses and a fresh WcStatusDB as
        // the target.
        cleanup(ctx, age, running, "WC_Statuses", new WcStatusDB());
    }

    public boolean loadStatusList(AppContext ctx, List<WcStatus> list, @Nullable List<Criteria> filterList) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // Clears any clauses left from earlier use of the context's formatter.
        formatter.clear();
        formatter.setView("WC_Statuses");

        if(CollectionUtils.checkForValue(filterList)){
            Filter filter = new Filter();

            filter.buildWhereClause(formatter, filterList);

        }
        // The Deleted test is added whether or not filter criteria were applied.
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField("Display_Order");

        WcStatusDB statusDB = new WcStatusDB();
        boolean retval = false;
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement()))
        {
            // The caller's list is cleared only after the query has opened, so a failed query
            // leaves it unchanged.
            list.clear();
            while(rs.next()){
                WcStatus status = new WcStatus();
                // Rows that loadData rejects are skipped, so the method returns true only if at
                // least one row was added.
                if(statusDB.loadData(rs, status)){
                    status.successfulUpdate();
                    list.add(status);
                    retval = true;
                }
            }
        } catch (SQLException ex){
            logger.log( Level.SEVERE, "WcStatusMgrDB::loadStatusList", ex );
            throw ex;
        }
        return retval;
    }
 }
