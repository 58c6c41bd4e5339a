/*
 * Reads every row of the conversions table into Conversion objects, and passes age-based cleanup
 * of that table to BaseMgr. loadConversions borrows the context's shared select formatter, runs
 * one query on a statement from the context's connection, and fills each object through
 * ConversionDB's row loader.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConversionManagerDB extends BaseMgr {
    public ConversionManagerDB() {
        super();
    }

    /*************************************************************************
     * Load all of the conversions into a vector.
     *
     * @param ctx         The application context being used for this operation.
     * @throws SQLException       if a database related exception occurs.
     *************************************************************************/
    public Vector<Conversion> loadConversions(AppContext ctx) throws SQLException {
        // The formatter belongs to the context and may still hold an earlier query, so it is
        // cleared before the table is set.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(ConversionDB.TABLENAME);

        ResultSet rs = null;
        Conversion conversion = null;
        ConversionDB cdb = new ConversionDB();
        Vector<Conversion> list = new Vector<Conversion>();
        Statement s = null;
        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(formatter.getStatement());
            while (rs.next()) {
                conversion = new Conversion();
                cdb.loadData(rs, conversion);
                // Marks the object loaded and unmodified, so values set while loading do not count
                // as pending edits; the row is added whatever loadData returned.
                conversion.successfulUpdate();
                list.add(conversion);
            }
        } finally {
            // The result set is closed before its statement, and both are closed even when the
            // query or a row load throws.
            if (null != rs) {
                rs.close();
                rs = null;
            }
            if (null != s) {
                s.close();
                s = null;
            }
        }

        return (list);
    }

    public static void cleanup(AppContext ctx, int age, AtomicBoolean running)
            throws SQLException, Exception {
        BaseMgr.cleanup(ctx, age, running, ConversionDB.TABLENAME, new ConversionDB());
    }
}
