/*
 * Purges rows that are flagged Deleted and whose last_modified is older than a given number of
 * hours, handing each row's removal to an IDestroy and committing along the way. cleanup gets its
 * cutoff from initializedAgeTimeStamp, selects matching IDs through the context's shared select
 * formatter, and calls destroy for each ID. It commits after a batch of destroys or after an
 * interval, whichever comes first. A running flag that has been cleared stops the loop, but only
 * at a commit point.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseMgr {

    // Members /////////////////////////////////////////////////////////////////

    private static final Logger log = LogMgr.getLogger(BaseMgr.class);

    public static final long ONE_HOUR = 1000 * 60 * 60;
    /**
     * Destroys allowed before a forced intermediate commit.
     */
    public static final int CLEAN_CHUNCK = 20;
    /**
     * Longest time in milliseconds between intermediate commits while rows are still being
     * destroyed.
     */
    public static final int CLEAN_INTERVAL_MS = 1000;
    // Methods
    // /////////////////////////////////////////////////////////////////


    public static void cleanup(AppContext ctx, int age, AtomicBoolean running, String view, IDestroy destructor) throws SQLException, Exception {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Timestamp oldTS = BaseMgr.initializedAgeTimeStamp(age);
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter is shared through the context, so it is cleared to drop conditions
            // left by earlier queries.
            formatter.clear();
            formatter.setView(view);
            formatter.addResultField("ID");
            formatter.addBooleanWhereField(true, "Deleted");
            formatter.addTimestampWhereField(oldTS, "last_modified", (short) 5);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            int counter = 0;
            long nextCommit = System.currentTimeMillis() + CLEAN_INTERVAL_MS;
            while (rs.next()) {
                String id = JdbcUtility.getID(rs, "ID");
                // Rows whose ID reads as null are skipped and do not count toward the chunk.
                if (null != id) {
                    try {
                        destructor.destroy(ctx, id);

                        // The counter is incremented before the comparison, so with a chunk of 20
                        // the commit happens on the 21st successful destroy, and the counter then
                        // resets to 0.
                        boolean chunckCheck
                                =  ++counter > CLEAN_CHUNCK;
                        boolean intervalCheck
                                = System.currentTimeMillis() > nextCommit;
                        if (chunckCheck
                                || intervalCheck) {
                            counter = 0;
                            nextCommit = System.currentTimeMillis() + CLEAN_INTERVAL_MS;
                            ctx.getConnection().commit();
                            log.log(Level.INFO, "Intermittant commit; state { chunck: " + chunckCheck + ", interval: " + intervalCheck + "}");
                            nextCommit = System.currentTimeMillis() + CLEAN_INTERVAL_MS;
                            // The stop request is checked only after a commit, so all work done
                            // before the break is committed; a null flag means the loop runs until
                            // the result set is exhausted.
                            if (null != running && !running.get()) {
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // A failed destroy is logged and the loop moves on; it is not counted
                        // because the increment comes after destroy.
                        log.log(Level.SEVERE, "exception when cleaning", ex);
                    }
                }
            }
        } catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (Exception ex){
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
            try {
                // Close errors are swallowed here so they cannot hide an exception already being
                // thrown.
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (SQLException ignore) {
            }
        }
    }

    public static Timestamp initializedAgeTimeStamp(int ageInHours) {
        // The age is given in hours.
        long oldAge = ONE_HOUR * ageInHours;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // ONE_HOUR is a long, so the product does not overflow int; for an age of 24 the cutoff is
        // now minus 86,400,000 ms.
        oldAge = now.getTime() - oldAge;
        Timestamp oldTS = new Timestamp(oldAge);
        return oldTS;
    }
}
