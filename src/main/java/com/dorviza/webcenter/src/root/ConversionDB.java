package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps Conversion objects to the Conversions table, where each row holds a from tag, a to tag and
 * a factor.
 */
public class ConversionDB extends com.dorviza.webcenter.src.root.BaseObjectDB<Conversion> implements IDestroy {
    private static final Logger logger = LogMgr.getLogger(ConversionDB.class);
    public static final String TABLENAME = "Conversions";

    public ConversionDB() {
        super();
    }

    public class Columns {
        public static final String FromTag = "From_Tag";
        public static final String ToTag = "To_Tag";
        public static final String Factor = "Factor";
    }

    public class ViewColumns {
        public static final String ID = "CONV_ID";
        public static final String Deleted = "CONV_Deleted";
        public static final String LastModified = "CONV_last_modified";
        public static final String FromTag = "CONV_From_Tag";
        public static final String ToTag = "CONV_To_Tag";
        public static final String Factor = "CONV_Factor";
        public static final String Fuzz = "CONV_Fuzz";
    }

    @Override
    public void insert(AppContext ctx, String Id, Conversion base) throws SQLException, Exception {
        // Unmodified objects are skipped entirely: no row is written and the ID is not assigned.
        if (base.isLocalModified()) {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);

            // The row ID comes from the caller; this method does not generate one.
            formatter.addIdField("ID", Id);

            setupData(formatter, base);

            // The ID is stored on the object only after the insert statement returns, so a failed
            // insert leaves the object's ID as it was.
            try (Statement s = ctx.getConnection().createStatement()) {
                s.executeUpdate(formatter.getInsertStatement());
            }

            // store the ID back into our object.
            base.setObjectID(Id);

        }
    }

    @Override
    public void update(AppContext ctx, Conversion base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, Conversion object) {
        // Setting up fields for insert and update of the conversion.
        try {
            formatter.addStringField(Columns.FromTag, object.getFromName(), false);
            formatter.addStringField(Columns.ToTag, object.getToName(), false);
            formatter.addDoubleField(Columns.Factor, object.getFactor());

            // The deleted flag is written together with the conversion fields on every insert.
            formatter.addBooleanField("Deleted", object.isDeleted());
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ConversionDB", "setupData", e.getMessage());
        }

    }

    @Override
    protected void saveSubitems(AppContext ctx, Conversion object) throws SQLException, Exception {
    }

    @Override
    protected boolean loadData(ResultSet rs, Conversion base) throws SQLException {
        // Load all the attributes out of the result set.
        boolean successful = super.loadData(rs, base);
        // The conversion columns are read only when the base class accepted the row. The base
        // result is returned unchanged.
        if (successful) {
            base.setFromName(JdbcUtility.getString(rs, Columns.FromTag));
            base.setToName(JdbcUtility.getString(rs, Columns.ToTag));
            base.setFactor(JdbcUtility.getDouble(rs, Columns.Factor));
        }
        return (successful);
    }

    /**
     * Reads the CONV_-prefixed column names used by views rather than the plain table names. It
     * fills the common fields itself instead of going through super.loadData, and it always
     * returns true.
     */
    protected boolean loadViewData(ResultSet rs, Conversion base) throws Exception {
        base.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
        base.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
        base.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));
        base.setFromName(JdbcUtility.getString(rs, ViewColumns.FromTag));
        base.setToName(JdbcUtility.getString(rs, ViewColumns.ToTag));
        base.setFactor(JdbcUtility.getDouble(rs, ViewColumns.Factor));
        return (true);
    }

    @Override
    public boolean load(AppContext ctx, String view, String Id, Conversion base) throws SQLException {
        return super.load(ctx, view, Id, base);
    }

    /*************************************************************************
     * Delete a conversion.
     *
     * @param ctx The application context being used for this operation.
     * @param Id  The ID of the conversion.
     * @throws SQLException       if a database related exception occurs.
     * @throws Exception          if an unspecified exception occurs.
     * @throws SQLForeignKeyException If the is is still in use by another object.
     ************************************************************************/
    public void markAsDeleted(AppContext ctx, String Id)
            throws SQLException, SQLForeignKeyException, Exception {
        try {
            // The usage check runs before the soft delete, so a conversion still referenced from
            // Attrib_units is not marked deleted; SQLForeignKeyException is thrown instead.
            if (isInUse(ctx, Id)) {
                throw new SQLForeignKeyException("Conversion is in use.");
            }
            super.markAsDeleted(ctx, Id, TABLENAME);
        } catch (SQLException x) {
            logger.logp(Level.SEVERE, "ConversionDB", "markAsDeleted", x.getMessage());
            throw x;
        }
    }

    /*************************************************************************
     * Returns true if a conversion is in use by an object.
     *
     * @param ctx The application context being used for this operation.
     * @param Id  The ID of the conversion.
     * @throws SQLException if a database related exception occurs.
     * @throws Exception    if an unspecified exception occurs.
     *************************************************************************/
    private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception {
        boolean retval = false;

        // A conversion counts as in use when any Attrib_units row refers to it through Met_Id or
        // Imp_Id. The second query runs only when the first finds nothing.
        retval = existByForeignKey(ctx, "Attrib_units",
                "Met_Id", Id);
        if (!retval) {
            retval = existByForeignKey(ctx, "Attrib_units",
                    "Imp_Id", Id);
        }

        return (retval);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        super.destroy(ctx, Id, TABLENAME);
    }

}
