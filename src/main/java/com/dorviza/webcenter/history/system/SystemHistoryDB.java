/*
 * Persists SystemHistory records to the System_History table through the BaseObjectDB machinery,
 * naming that table on each insert and update. The base class drives writes by calling setupData
 * to map fields to columns, and saveSubitems afterwards. Reads go through loadData, which lets the
 * base class fill its own part first and then copies this table's columns into the object. The
 * operator is stored as two id columns and rebuilt into a new Operator on load.
 */
package com.dorviza.webcenter.history.system;

import com.dorviza.webcenter.audittrail.system.SystemHistory;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemHistoryDB extends BaseObjectDB<SystemHistory> {
    // Logger
    public static final Logger logger = LogMgr.getLogger(SystemHistoryDB.class);

    // Table
    public static final String TABLENAME = "System_History";

    // Columns
    public class Columns {
        public static final String EVENT_ID = "Event_ID";
        public static final String OBJECT_ID = "Object_ID";
        public static final String OPERATOR_ID = "Operator_ID";
        public static final String DELEGATOR_ID = "Delegator_ID";
        public static final String DETAILS = "Details";
        public static final String VERSION_COMMENT = "Version_Comment";

    }

    /**
     * Passes the fixed table name, so callers supply only the id and the record.
     */
    @Override
    public void insert(AppContext ctx, String Id, SystemHistory base) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, SystemHistory base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    protected void setupResultFields(SqlSelectFormatter formatter) {

    }

    /**
     * Writes one column per field; the operator and delegator ids both come from getOperator(), so
     * the record must carry a non-null Operator before saving.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, SystemHistory sysHistory) {
        formatter.addIdField(Columns.EVENT_ID, sysHistory.getEventID());
        formatter.addStringField(Columns.OBJECT_ID, sysHistory.getTargetObjectID(), false);
        formatter.addIdField(Columns.OPERATOR_ID, sysHistory.getOperator().getOperatorId());
        formatter.addIdField(Columns.DELEGATOR_ID, sysHistory.getOperator().getDelegatorId());
        formatter.addClobField(Columns.DETAILS, sysHistory.getNewValue());
        formatter.addClobField(Columns.VERSION_COMMENT, sysHistory.getVersionComment());

    }

    @Override
    protected void saveSubitems(AppContext ctx, SystemHistory object) throws SQLException, Exception {

    }

    /**
     * Returns false without reading any column when the base load fails; otherwise it returns true
     * once every column has been copied.
     */
    @Override
    public boolean loadData(ResultSet rs, SystemHistory sysHistory) throws SQLException {
        boolean retval = false;

        retval = super.loadData(rs, sysHistory);

        if (retval) {

            try {

                sysHistory.setEventID(JdbcUtility.getID(rs, Columns.EVENT_ID));
                sysHistory.setTargetObjectID(JdbcUtility.getString(rs, Columns.OBJECT_ID));
                Operator operator = new Operator(JdbcUtility.getID(rs, Columns.OPERATOR_ID),JdbcUtility.getID(rs,Columns.DELEGATOR_ID));
                sysHistory.setOperator(operator);
                sysHistory.setNewValue(JdbcUtility.getString(rs, Columns.DETAILS));
                sysHistory.setVersionComment(JdbcUtility.getString(rs, Columns.VERSION_COMMENT));
                // Reached only after all columns were read, so a read failure above leaves it
                // uncalled.
                sysHistory.successfulUpdate();
                retval = true;


            } catch (SQLException ex) {
                // Logs and rethrows, so the caller still sees the original SQLException.
                logger.log(Level.SEVERE, "SystemHistoryDB::loadData", ex);
                throw (ex);
            }



        }

        return retval;
    }

}
