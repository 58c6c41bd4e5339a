/*
 * Maps ProjectHistory records to the Project_History table and to query views. loadData reads
 * plain table columns once the base class load has succeeded. loadDataFromView reads the
 * PH_-prefixed aliases that setupViewResultFields adds to a query. setupData writes the fields for
 * inserts and updates. load, update, insert, markAsDeleted and destroy pass TABLENAME to the
 * BaseObjectDB helpers. Static helpers add the operator's and delegator's user columns from tables
 * aliased op and del, under the prefixes U_ and DEL_.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectHistoryDB extends BaseObjectDB<ProjectHistory> implements IDestroy
{
    public static final String TABLENAME = "Project_History";
    /**
     * Table aliases read by the operator and delegator helpers; a query using those helpers must
     * define these aliases, or the columns will not resolve.
     */
    public static final class ALIAS
    {
    	public static final String OPERATOR = "op";    	
    	public static final String DELEGATOR = "del";    	
    }
    public static final boolean isOrderDesc = true;
    private static final Logger _logger = LogMgr.getLogger(ProjectHistoryDB.class);
    
    /**
     * Raw column names used by loadData and setupData.
     */
    public class Columns {
		public static final String PROJECT_ID = "Project_id";
		public static final String DOCVERSION_ID = "DocVersion_ID";
		public static final String TASK_ID = "Task_ID";
		public static final String EVENT_ID = "Event_id";
		public static final String OPERATOR_ID = "Operator_id";
		public static final String DELEGATOR_ID = "Delegator_Id";
		public static final String EVENT_DATE = "Event_Date";
		public static final String OLD_VALUE = "Old_Value";
		public static final String NEW_VALUE = "New_Value";
		public static final String EXTRA_INFO = "Extra_Info";
    }
	
    /**
     * setupViewResultFields maps each table column to one of these aliases, and loadDataFromView
     * reads them back, so both lists must change together.
     */
    public class ViewColumns {
		public static final String ID = "PH_Id";
		public static final String DELETED = "PH_Deleted";
		public static final String LAST_MODIFIED = "PH_Last_Modified";
		public static final String PROJECT_ID = "PH_Project_id";
		public static final String DOCVERSION_ID = "PH_DocVersion_ID";
		public static final String TASK_ID = "PH_Task_ID";
		public static final String EVENT_ID = "PH_Event_id";
		public static final String OPERATOR_ID = "PH_Operator_id";
		public static final String DELEGATOR_ID = "PH_Delegator_id";
		public static final String EVENT_DATE = "PH_Event_Date";
		public static final String OLD_VALUE = "PH_Old_Value";
		public static final String NEW_VALUE = "PH_New_Value";
		public static final String EXTRA_INFO = "PH_Extra_Info";
    }
    
    public static class SortOrder {
        public static final String byEvent = 			ViewColumns.EVENT_ID;
        /**
         * U_LastName exists only when setupViewOperatorResultFields has added the operator columns
         * to the query.
         */
        public static final String byOperator = 		"U_LastName";
        public static final String byEventDate = 		ViewColumns.EVENT_DATE;
    }
    
    @Override
    protected boolean loadData(ResultSet rs, ProjectHistory projectHistory) throws SQLException {
    	boolean retval = false;
    	
    	// The base class loads the common fields first; if it returns false, no history column is
    	// read and false is returned.
    	retval = super.loadData(rs, projectHistory);
        if (retval) {
            try {

        		projectHistory.setEventID(JdbcUtility.getID(rs, Columns.EVENT_ID));
        		projectHistory.setNewValue(JdbcUtility.getString(rs, Columns.NEW_VALUE));
        		projectHistory.setOldValue(JdbcUtility.getID(rs, Columns.OLD_VALUE));

        		String operatorID = JdbcUtility.getID(rs, Columns.OPERATOR_ID);
        		String delegatorID = JdbcUtility.getID(rs, Columns.DELEGATOR_ID);
        		// The operator and delegator IDs are combined into one Operator object.
        		projectHistory.setOperator(new Operator(operatorID, delegatorID));

        		projectHistory.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
        		projectHistory.setDocVersionID(JdbcUtility.getID(rs, Columns.DOCVERSION_ID));
        		projectHistory.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
        		projectHistory.setEventDate(rs.getTimestamp(Columns.EVENT_DATE));
        		projectHistory.setExtraInfo(JdbcUtility.getString(rs, Columns.EXTRA_INFO));

                projectHistory.successfulUpdate();
                
                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Unlike loadData, this does not call the base class: it sets the ID, the deleted flag and the
     * last-modified time itself from the PH_ aliases. It returns true or throws.
     */
    public boolean loadDataFromView(ResultSet rs, ProjectHistory projectHistory) throws SQLException {
        boolean retval = false;
        try {

        	projectHistory.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
        	projectHistory.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
        	projectHistory.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

        	projectHistory.setEventID(JdbcUtility.getID(rs, ViewColumns.EVENT_ID));
        	projectHistory.setNewValue(JdbcUtility.getString(rs, ViewColumns.NEW_VALUE));
        	projectHistory.setOldValue(JdbcUtility.getID(rs, ViewColumns.OLD_VALUE));

        	String operatorID = JdbcUtility.getID(rs, ViewColumns.OPERATOR_ID);
        	String delegatorID = JdbcUtility.getID(rs, ViewColumns.DELEGATOR_ID);
        	Operator operator = new Operator(operatorID, delegatorID);
        	projectHistory.setOperator(operator);

        	projectHistory.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
        	projectHistory.setDocVersionID(JdbcUtility.getID(rs, ViewColumns.DOCVERSION_ID));
        	projectHistory.setTaskID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
        	projectHistory.setEventDate(rs.getTimestamp(ViewColumns.EVENT_DATE));
        	projectHistory.setExtraInfo(JdbcUtility.getString(rs, ViewColumns.EXTRA_INFO));

        	projectHistory.successfulUpdate();
            retval = true;
            
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectHistoryDB:loadDataFromView", ex);
            throw ex;
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, ProjectHistory base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, ProjectHistory base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    public void insert(AppContext ctx, String Id, ProjectHistory base) throws SQLException, Exception, NameConflictException {
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * Adds nothing to the select.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ProjectHistory projectHistory) {
        try {
			formatter.addIdField(Columns.EVENT_ID, projectHistory.getEventID());
			formatter.addStringField(Columns.NEW_VALUE, projectHistory.getNewValue(), false);
			formatter.addStringField(Columns.OLD_VALUE, projectHistory.getOldValue(), false);
			formatter.addStringField(Columns.EXTRA_INFO, projectHistory.getExtraInfo(), false);

			Operator operator = projectHistory.getOperator();
			// With no operator, neither operator nor delegator column is written. The delegator is
			// written only when IdGenerator.isIDFormat accepts it, so a delegator value that fails
			// that check leaves its column out.
			if (operator != null){
				formatter.addIdField(Columns.OPERATOR_ID, operator.getOperatorId());
				if (IdGenerator.isIDFormat(operator.getDelegatorId())){
					formatter.addIdField(Columns.DELEGATOR_ID, operator.getDelegatorId());
				}
			}
			formatter.addIdField(Columns.PROJECT_ID, projectHistory.getProjectID());
			formatter.addIdField(Columns.DOCVERSION_ID, projectHistory.getDocVersionID());
			formatter.addIdField(Columns.TASK_ID, projectHistory.getTaskID());
			formatter.addTimestampField(Columns.EVENT_DATE, projectHistory.getEventDate());
			// Written under the literal column name Deleted, as setupViewResultFields reads it.
			formatter.addBooleanField("Deleted", projectHistory.isDeleted());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "setupData" , ex);
            throw ex;
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, ProjectHistory object) throws SQLException, Exception {
    }

    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception{
        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }
    
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        destroy(ctx, Id, TABLENAME);
    }
    
    public static void setupViewResultFields(SqlSelectFormatter formatter) {

        // ID, Deleted and last_modified are named literally; the other columns come from Columns.
        formatter.addResultField(TABLENAME + ".ID", ViewColumns.ID);
        formatter.addResultField(TABLENAME + ".Deleted", ViewColumns.DELETED);
        formatter.addResultField(TABLENAME + ".last_modified", ViewColumns.LAST_MODIFIED);
        formatter.addResultField(TABLENAME + "." + Columns.PROJECT_ID, ViewColumns.PROJECT_ID);
        formatter.addResultField(TABLENAME + "." + Columns.DOCVERSION_ID, ViewColumns.DOCVERSION_ID);
        formatter.addResultField(TABLENAME + "." + Columns.TASK_ID, ViewColumns.TASK_ID);
        formatter.addResultField(TABLENAME + "." + Columns.EVENT_ID, ViewColumns.EVENT_ID);
        formatter.addResultField(TABLENAME + "." + Columns.OPERATOR_ID, ViewColumns.OPERATOR_ID);
        formatter.addResultField(TABLENAME + "." + Columns.DELEGATOR_ID, ViewColumns.DELEGATOR_ID);
        formatter.addResultField(TABLENAME + "." + Columns.EVENT_DATE, ViewColumns.EVENT_DATE);
        formatter.addResultField(TABLENAME + "." + Columns.OLD_VALUE, ViewColumns.OLD_VALUE);
        formatter.addResultField(TABLENAME + "." + Columns.NEW_VALUE, ViewColumns.NEW_VALUE);
        formatter.addResultField(TABLENAME + "." + Columns.EXTRA_INFO, ViewColumns.EXTRA_INFO);
    }
    
    /**
     * Same, with the select made distinct when setDistinct.
     */
    public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct) {
        // The boolean overloads set distinct on the formatter and then add the same fields as the
        // one-argument versions.
        formatter.setDistinct(setDistinct);
        setupViewResultFields(formatter);
    }

    public static void setupViewOperatorResultFields(SqlSelectFormatter formatter, boolean setDistinct) {
        formatter.setDistinct(setDistinct);
        setupViewOperatorResultFields(formatter);
    }

    public static void setupViewDelegatorResultFields(SqlSelectFormatter formatter, boolean setDistinct) {
        formatter.setDistinct(setDistinct);
        setupViewDelegatorResultFields(formatter);
    }

    public static void setupViewOperatorResultFields(SqlSelectFormatter formatter) {
        // The prefix U_ turns, for example, op.LastName into U_LastName, the name
        // SortOrder.byOperator sorts on.
        setupUserOperatorResultFields(formatter, ALIAS.OPERATOR, "U_");
    }
    
    public static void setupViewDelegatorResultFields(SqlSelectFormatter formatter) {
        // The prefix DEL_ turns, for example, del.Email into DEL_Email, so the delegator's columns
        // do not clash with the operator's.
        setupUserOperatorResultFields(formatter, ALIAS.DELEGATOR, "DEL_");
    }

    /**
     * Each alias is viewAlias followed by the column name, so the prefix has to carry its own
     * trailing underscore.
     */
    private static void setupUserOperatorResultFields(SqlSelectFormatter formatter, String tableAlias, String viewAlias) {
        formatter.addResultField(tableAlias + ".ID", viewAlias + "ID");
        formatter.addResultField(tableAlias + ".Deleted", viewAlias + "Deleted");
        formatter.addResultField(tableAlias + ".last_modified", viewAlias + "last_modified");
        formatter.addResultField(tableAlias + ".UserName", viewAlias + "UserName");
        formatter.addResultField(tableAlias + ".LastName", viewAlias + "LastName");
        formatter.addResultField(tableAlias + ".FirstName", viewAlias + "FirstName");
        formatter.addResultField(tableAlias + ".Email", viewAlias + "Email");
        formatter.addResultField(tableAlias + ".Active_Until", viewAlias + "Active_Until");
        formatter.addResultField(tableAlias + ".Registered_User", viewAlias + "Registered_User");
    }
}
