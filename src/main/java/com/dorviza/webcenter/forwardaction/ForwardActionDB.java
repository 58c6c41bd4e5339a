package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *         Class to load/store forwardAction data from database
 *
 */
public class ForwardActionDB extends BaseObjectDB<ForwardAction> implements IDestroy {

    // Logger log
    private static final Logger _logger = LogMgr.getLogger(ForwardActionDB.class);
    /**
     * Tablename for this object
     */
    public static final String TABLENAME = "Forwarded_Actions";

    /**
     * Constructor
     */
    public ForwardActionDB() {}
    
    /**
     * Fields available in the table
     */
    public class Columns {
        /** Column Forwarded_To_Id */
        public static final String FORWARDED_TO = "FORWARDED_TO_ID";
        /** Column Forwarded_By_Id */
        public static final String FORWARDED_BY = "FORWARDED_BY_ID";
        /** Column Forwarded_By_Delegate_ID */
        public static final String FORWARDED_BY_DEL = "FORWARDED_BY_DELEGATE_ID";
        /** Column Org_Forwarded_Action_Id */
        public static final String ORG_FORWARDED_ACTION = "ORG_FORWARDED_ACTION_ID";
        /** Column Version_Id */
        public static final String VERSION = "VERSION_ID";
        /** Column Stage_Approver_Id */
        public static final String STAGEAPPROVER = "STAGE_APPROVER_ID";
        /** Column Comments */
        public static final String COMMENTS = "COMMENTS";
        /** Column Active_Until */
        public static final String ACTIVEUNTIL = "ACTIVE_UNTIL";
        /** Column Active */
        public static final String ACTIVE = "ACTIVE";
    }
    
    /**
     * Load a forwardAction from database
     * @param ctx Current Session context
     * @param Id ID of the object
     * @param forwardAction Object to load the information into
     * @return Returns true if load from DB was a success
     * @throws SQLException SQL exception
     */
    public boolean load(AppContext ctx, String Id, ForwardAction forwardAction) throws SQLException {
        // Uses tableName(), the same table that destroy and markAsDeleted name directly through
        // TABLENAME.
        return super.load(ctx, tableName(), Id, forwardAction);
    }

    /**
     * Mark a forward action as deleted
     * @param ctx current session context
     * @param Id ID of the forward action to deleted
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        destroy(ctx, Id, TABLENAME);
    }

    /**
     * Load the data for a forward action object
     * @param rs Result set containing the forward action info
     * @param forwardAction Object to load the information into
     */
    @Override
    public boolean loadData(ResultSet rs, ForwardAction forwardAction) throws SQLException {
        // This class's columns are read only when the base loadData reports success. Otherwise
        // false is returned and this method assigns nothing.
        boolean retval = false;
        retval = super.loadData(rs, forwardAction);
        if (retval == true) {
            try {
               String forwardedTo = JdbcUtility.getID(rs, Columns.FORWARDED_TO);
               String forwardedBy = JdbcUtility.getID(rs, Columns.FORWARDED_BY);
               String forwardedByDel = JdbcUtility.getID(rs, Columns.FORWARDED_BY_DEL);
               String orgForwardAction = JdbcUtility.getID(rs, Columns.ORG_FORWARDED_ACTION);
               String stageApprover = JdbcUtility.getID(rs, Columns.STAGEAPPROVER);
               String docVersion = JdbcUtility.getID(rs, Columns.VERSION);
               String comment = JdbcUtility.getString(rs, Columns.COMMENTS);
               boolean active = JdbcUtility.getBoolean(rs, Columns.ACTIVE);
               // Read straight from the result set, so an SQL NULL gives a null activeUntil.
               Timestamp activeUntil = rs.getTimestamp(Columns.ACTIVEUNTIL);

                forwardAction.initForwardAction(forwardedTo, forwardedBy, forwardedByDel, orgForwardAction, docVersion, stageApprover, comment, activeUntil, active);
                // Runs after initForwardAction, which does not touch the modified flag itself.
                forwardAction.successfulUpdate();
                retval = true;
            } catch (SQLException ex) {
                // Only the message is logged; the exception is rethrown unchanged for the caller
                // to handle.
                _logger.log(Level.SEVERE, ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Load the data for a forward action within a prefixed result set
     * @param rs Result set containing the forward action info
     * @param forwardAction Object to load the information into
     * @param prefix Prefix to use for the result set
     */
    @Override
    public void loadDataWithPrefix(ResultSet rs, ForwardAction forwardAction, String prefix) throws SQLException {
        // A null prefix means unprefixed column labels. The prefix is joined to each column name
        // with no separator, so it must carry its own; for example "fa_" reads
        // "fa_FORWARDED_TO_ID". These labels match the aliases built by setupInfoQuery with the
        // same prefix.
        String prefixN = "";

        if (prefix != null) {
            prefixN = prefix;
        }

        try {
            // Inside the try, so a failure in the base load is logged and rethrown as well. Unlike
            // loadData, no success result is checked and the fields are always read.
            super.loadDataWithPrefix(rs, forwardAction, prefixN);
            String forwardedTo = JdbcUtility.getID(rs, prefixN + Columns.FORWARDED_TO);
            String forwardedBy = JdbcUtility.getID(rs, prefixN + Columns.FORWARDED_BY);
            String forwardedByDel = JdbcUtility.getID(rs, prefixN + Columns.FORWARDED_BY_DEL);
            String orgForwordAction = JdbcUtility.getID(rs, prefixN + Columns.ORG_FORWARDED_ACTION);
            String stageApprover = JdbcUtility.getID(rs, prefixN + Columns.STAGEAPPROVER);
            String docVersion = JdbcUtility.getID(rs, prefixN + Columns.VERSION);
            String comment = JdbcUtility.getString(rs, prefixN + Columns.COMMENTS);
            boolean active = JdbcUtility.getBoolean(rs, prefixN + Columns.ACTIVE);
            Timestamp activeUntil = rs.getTimestamp(prefixN + Columns.ACTIVEUNTIL);
    
            forwardAction.initForwardAction(forwardedTo, forwardedBy, forwardedByDel, orgForwordAction, docVersion, stageApprover, comment, activeUntil, active);
            forwardAction.successfulUpdate();
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Create forward action in database
     * @param ctx Current session context
     * @param Id ID of the object
     * @param forwardAction forward action to add
     */
    @Override
    public void insert(AppContext ctx, String Id, ForwardAction forwardAction) throws SQLException, Exception {
        super.insert(ctx, tableName(), Id, forwardAction);
    }

    /**
     * Update forward action in database
     * @param ctx Current session context
     * @param forwardAction forward action to update
     */
    @Override
    public void update(AppContext ctx, ForwardAction forwardAction) throws SQLException, Exception {
        update(ctx, tableName(), forwardAction);
    }
    
    /**
     * Setup the select fields for a load
     * @param formatter Format to setup the result fields for
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) { }

    /**
     * Setup the data fields for an insert
     * @param formatter Formatter for the query
     * @param object Object to insert
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, ForwardAction object) {
        ForwardAction fa = object;
        // Every column is written, including nulls, so an update overwrites all stored values with
        // the object's current state. ID, last_modified and Deleted are not set here.
        formatter.addIdField(Columns.FORWARDED_TO, fa.getForwardTo());
        formatter.addIdField(Columns.FORWARDED_BY, fa.getForwardBy());
        formatter.addIdField(Columns.FORWARDED_BY_DEL, fa.getForwardByDelegate());
        formatter.addIdField(Columns.ORG_FORWARDED_ACTION, fa.getOriginalForwardAction());
        formatter.addIdField(Columns.VERSION, fa.getDocVersion());
        formatter.addIdField(Columns.STAGEAPPROVER, fa.getStageApprover());
        formatter.addTimestampField(Columns.ACTIVEUNTIL, fa.getActiveUntil());
        formatter.addBooleanField(Columns.ACTIVE, fa.isActive());
        formatter.addStringField(Columns.COMMENTS, fa.getComment(), false);
    }
    
    /**
     * Save sub items from the object
     * @param ctx Session Context
     * @param object Object to save the sub items for
     */
    @Override
    protected void saveSubitems(AppContext ctx, ForwardAction object) throws SQLException, Exception { }

    /**
     * Setup the query for a forwarded action
     * @param formatter Formatter to format the query
     * @param tableAs Optional value to use for the table name
     * @param prefix Prefix to use for the selected fields
     */
    public void setupInfoQuery(SqlSelectFormatter formatter, String tableAs, String prefix) {
        // Each field is selected as table.column and aliased prefix + column, the form
        // loadDataWithPrefix reads back. For example, table alias "f" and prefix "fa_" give
        // f.ACTIVE as fa_ACTIVE. Without an alias the table name Forwarded_Actions qualifies the
        // columns.
        if (prefix == null) {
            prefix = "";
        }
        String tableName = tableAs == null ? TABLENAME : tableAs;

        // The base columns ID, last_modified and Deleted are selected alongside this table's own
        // columns.
        formatter.addResultField(tableName + "." + "ID", prefix + "ID");
        formatter.addResultField(tableName + "." + "last_modified", prefix + "last_modified");
        formatter.addResultField(tableName + "." + "Deleted", prefix + "Deleted");
        formatter.addResultField(tableName + "." + Columns.FORWARDED_TO, prefix + Columns.FORWARDED_TO);
        formatter.addResultField(tableName + "." + Columns.FORWARDED_BY, prefix + Columns.FORWARDED_BY);
        formatter.addResultField(tableName + "." + Columns.FORWARDED_BY_DEL, prefix + Columns.FORWARDED_BY_DEL);
        formatter.addResultField(tableName + "." + Columns.ORG_FORWARDED_ACTION, prefix + Columns.ORG_FORWARDED_ACTION);
        formatter.addResultField(tableName + "." + Columns.VERSION, prefix + Columns.VERSION);
        formatter.addResultField(tableName + "." + Columns.STAGEAPPROVER, prefix + Columns.STAGEAPPROVER);
        formatter.addResultField(tableName + "." + Columns.COMMENTS, prefix + Columns.COMMENTS);
        formatter.addResultField(tableName + "." + Columns.ACTIVE, prefix + Columns.ACTIVE);
        formatter.addResultField(tableName + "." + Columns.ACTIVEUNTIL, prefix + Columns.ACTIVEUNTIL);
    }

     /**
     * Mark a forward action as deleted
     * @param ctx current session context
     * @param id ID of the forward action to deleted
     */
    public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception {
        super.markAsDeleted(ctx, id, TABLENAME);
    }

    /**
     * Setup the query for a forwarded action  
     * @param formatter Formatter to format the query 
     * @param prefix Prefix to use for the selected fields 
     */
    public static void setupResultFields(SqlSelectFormatter formatter, String prefix) { 
        // Here the prefix is a table or view qualifier joined with a dot, not a column-label
        // prefix. With prefix "v", "v.ACTIVE" is selected and read back under its plain column
        // name. A null prefix selects bare column names.
        String viewprefix = (prefix == null) ? "" : prefix + ".";
        formatter.addResultField(viewprefix + "ID");
        formatter.addResultField(viewprefix + "Deleted");
        formatter.addResultField(viewprefix + "last_modified");
        formatter.addResultField(viewprefix + Columns.ACTIVE);
        formatter.addResultField(viewprefix + Columns.ACTIVEUNTIL);
        formatter.addResultField(viewprefix + Columns.COMMENTS);
        formatter.addResultField(viewprefix + Columns.FORWARDED_BY);
        formatter.addResultField(viewprefix + Columns.FORWARDED_BY_DEL);
        formatter.addResultField(viewprefix + Columns.FORWARDED_TO);
        formatter.addResultField(viewprefix + Columns.ORG_FORWARDED_ACTION);
        formatter.addResultField(viewprefix + Columns.STAGEAPPROVER);
        formatter.addResultField(viewprefix + Columns.VERSION);
    }

    /**
     * Get the tablename for this object
     * @return Tablename
     */
    @Override
    protected String tableName() {
        // Returns the same name as TABLENAME, which the load, insert and update paths use through
        // this method.
        return TABLENAME;
    }

}
