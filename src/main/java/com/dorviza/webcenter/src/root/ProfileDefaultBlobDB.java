/*
 * Loads and saves ProfileDefaultBlob rows keyed by the DefaultName column, and every write stamps
 * Last_Modified with the current time. Writes go through execute, which binds its arguments in
 * order, so each caller passes values in the order of the placeholders in its SQL. Each statement
 * failure, SQLException or RuntimeException, is logged with the SQL text and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the rows of Profile_Default_Blob, keyed by their default name.
 */
public class ProfileDefaultBlobDB {

    private static final Logger _logger = LogMgr.getLogger(ProfileDefaultBlobDB.class);
    public static final String TABLENAME = "Profile_Default_Blob";

    public static class Columns {
        public static final String DEFAULT_NAME = "DefaultName";
        public static final String VALUE = "Value";
        public static final String VALUE_FORMAT = "Value_Format";
        public static final String LAST_MODIFIED = "Last_Modified";
    }

    /**
     * The blob stored under defaultName, or null when there is none.
     */
    public ProfileDefaultBlob findByDefaultName(AppContext ctx, ProfileDefaultBlob.DefaultName defaultName) throws SQLException {
        String statementString = "SELECT " + Columns.DEFAULT_NAME + ", " + Columns.VALUE + ", " + Columns.VALUE_FORMAT + ", "
                + Columns.LAST_MODIFIED + " FROM " + TABLENAME + " WHERE " + Columns.DEFAULT_NAME + " = ?";
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
            // The constant name returned by getValue is what the DefaultName column stores and is
            // compared against.
            pstmt.setString(1, defaultName.getValue());
            try (ResultSet rs = pstmt.executeQuery()) {
                // A missing row gives null, not an empty blob, so callers test for null.
                if (!rs.next()) {
                    return null;
                }
                ProfileDefaultBlob blob = new ProfileDefaultBlob();
                // fromValue returns null for a column value matching no constant, so such a row
                // would load with a null name.
                blob.setDefaultName(ProfileDefaultBlob.DefaultName.fromValue(JdbcUtility.getString(rs, Columns.DEFAULT_NAME)));
                blob.setValue(rs.getString(Columns.VALUE));
                blob.setValueFormat(JdbcUtility.getString(rs, Columns.VALUE_FORMAT));
                blob.setModTimeStamp(rs.getTimestamp(Columns.LAST_MODIFIED));
                // Clears the modified flag the setters raised, marking the blob as freshly loaded.
                blob.successfulUpdate();
                return blob;
            }
        } catch (SQLException | RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
    }

    /**
     * The name is taken as a plain string rather than a DefaultName and is written as given.
     */
    public void insert(AppContext ctx, String defaultName, String value, String valueFormat) throws SQLException {
        execute(ctx, "INSERT INTO " + TABLENAME + " (" + Columns.DEFAULT_NAME + ", " + Columns.VALUE + ", " + Columns.VALUE_FORMAT + ", "
                + Columns.LAST_MODIFIED + ") VALUES (?, ?, ?, ?)", defaultName, value, valueFormat, now());
    }

    /**
     * Writes the value and format of blob to the row of its default name.
     */
    public void updateProfile(AppContext ctx, ProfileDefaultBlob blob) throws SQLException {
        execute(ctx, "UPDATE " + TABLENAME + " SET " + Columns.VALUE + " = ?, " + Columns.VALUE_FORMAT + " = ?, " + Columns.LAST_MODIFIED
                + " = ? WHERE " + Columns.DEFAULT_NAME + " = ?", blob.getValue(), blob.getValueFormat(), now(), blob.getDefaultName().getValue());
        blob.successfulUpdate();
    }

    /**
     * Uses the application's clock, not the database's, for Last_Modified.
     */
    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    private static void execute(AppContext ctx, String statementString, Object... values) throws SQLException {
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, so values[i] goes to placeholder i + 1.
                pstmt.setObject(i + 1, values[i]);
            }
            pstmt.executeUpdate();
        } catch (SQLException | RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
    }
}
