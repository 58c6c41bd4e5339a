/*
 * Maps GroupManagementHistory records to the Group_Management_History table through the generic
 * BaseObjectDB insert and update paths. Saving goes through setupData, which copies each field of
 * the record into the update formatter. Reading goes through loadData, which lets the base class
 * handle its part of the row first and then fills the record's own columns from the result set. No
 * sub-items are saved.
 */
package com.dorviza.webcenter.audittrail.group;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for group management history records.
 *
 */
public class GroupManagementHistoryDB extends BaseObjectDB {

    private static final Logger _logger = LogMgr.getLogger(GroupManagementHistoryDB.class);

    public static final String TABLENAME = "Group_Management_History";

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        // Delegates with the fixed table name so callers need not pass it.
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    /**
     * Column names of the table, shared by setupData, loadData and SortOrder.
     */
    public class Columns {

        public static final String GROUP_ID = "Group_id";
        public static final String USER_ID = "User_id";
	    public static final String EVENT_ID = "Event_id";
        public static final String OPERATOR_ID = "Operator_id";
        public static final String DELEGATOR_ID = "Delegator_id";
        public static final String EVENT_DATE = "Event_Date";
        public static final String OLD_VALUE = "Old_Value";
        public static final String NEW_VALUE = "New_Value";

    }

    public static class SortOrder
    {
        public static final String byEvent = Columns.EVENT_ID;
        /**
         * Unlike the other two sort keys, this is not one of the Columns constants defined above.
         */
        public static final String byOperator = "U_LastName";
        public static final String byEventDate = Columns.EVENT_DATE;
    }

    /**
     * Overridden method from base class.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {

    }

    /**
     * Overridden method from base class.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        // Assumes the object is a GroupManagementHistory; any other BaseObject fails here with
        // ClassCastException.
        GroupManagementHistory history = (GroupManagementHistory)object;

        formatter.addIdField(Columns.EVENT_ID, history.getEventID());
        formatter.addStringField(Columns.NEW_VALUE, history.getNewValue(), false);
        formatter.addStringField(Columns.OLD_VALUE, history.getOldValue(), false);
        // Both operator columns read from the same Operator, so the record must have an operator
        // set before it is saved.
        formatter.addIdField(Columns.OPERATOR_ID, history.getOperator().getOperatorId());
        formatter.addIdField(Columns.DELEGATOR_ID, history.getOperator().getDelegatorId());
        formatter.addIdField(Columns.GROUP_ID, history.getGroupID());
        // An empty Optional is written as null in User_id.
        formatter.addIdField(Columns.USER_ID, history.getUserID().orElse(null));
        formatter.addTimestampField(Columns.EVENT_DATE, history.getEventDate());
        // The deleted flag goes to a column named literally here rather than through Columns.
        formatter.addBooleanField("Deleted", object.isDeleted());
    }

    /**
     * Overridden method from base class.
     */
    @Override
    public boolean loadData(ResultSet rs, BaseObject base) throws SQLException {
        boolean retval = false;
        retval = super.loadData(rs, base);
        // Own fields are read only when the base class reports that it loaded the row; otherwise
        // false is returned and the record is left as the base class left it.
        if (retval) {
            try {
                GroupManagementHistory history = (GroupManagementHistory) base;

                history.setEventID(JdbcUtility.getID(rs, Columns.EVENT_ID));
                history.setNewValue(JdbcUtility.getString(rs, Columns.NEW_VALUE));
                history.setOldValue(JdbcUtility.getString(rs, Columns.OLD_VALUE));
                history.setOperator(new Operator(JdbcUtility.getID(rs, Columns.OPERATOR_ID), JdbcUtility.getID(rs, Columns.DELEGATOR_ID)));
                history.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
                history.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
                history.setEventDate(rs.getTimestamp(Columns.EVENT_DATE));
                // Called only after every setter has run; each setter above sets the modified flag
                // whenever it stores a new value.
                history.successfulUpdate();

                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "UserManagementHistoryDB:loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Overridden method from base class.
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
        // do nothing, there are no sub items
    }
}
