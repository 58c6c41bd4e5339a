package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to hold the encapsulate access {@link WcTaskTypeChecklistItem} records to the database
 */
@SuppressWarnings("unused")
public class WcTaskTypeChecklistItemDB extends BaseObjectDB<WcTaskTypeChecklistItem> implements IDestroy{
    /**
     * Logger
     */
    private static final Logger logger = LogMgr.getLogger( WcTaskTypeChecklistItemDB.class );

    /**
     * Table name in database.
     */
    public static final String TABLENAME = "WCTASK_TYPE_CHECKLIST";

    /**
     *Columns in the database
     */
    public class Columns{
        /**
         * Column names of TABLENAME, used both to read rows in loadData and to write them in
         * setupData.
         */
        public static final String TASK_TYPE_ID = "Task_Type_ID", ITEMNAME = "Item_Name",
                DISPLAY_ORDER = "Display_Order";
    }

    /**
     * Column names in the view
     */
    public class ViewColumns{
        public static final String ID = "WCTCHK_id", DELETED = "WCTCHK_Deleted", LAST_MODIFIED="WCTCHK_Last_Modified",
                TASK_TYPE_ID = "WCTCHK_Task_Type_ID", ITEMNAME = "WCTCHK_Item_Name",
                DISPLAY_ORDER = "WCTCHK_Display_Order", DELEGATE_PREFIX = "DEL_";
    }

    /**
     * Override
     * Sets up the names of the fields in the SELECT statement
     * @param formatter SqlSelectFormatter
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter){
        //No additional result fields.
    }

    /**
     * Overridden loadData method
     * @param rs ResultSet - the ResultSet to pull the data from
     * @param base base class to populate
     * @return boolean - true if succeeded
     * @throws SQLException for any JDBC exception
     */
    @Override
    public boolean loadData(ResultSet rs, WcTaskTypeChecklistItem base) throws SQLException{
        boolean retval = false;
        // The fields below are read only when the base load succeeded; otherwise false is returned
        // and base gets none of them.
        retval = super.loadData(rs, base);
        if(retval){
            try{
                base.setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
                base.setItemName(JdbcUtility.getString(rs, Columns.ITEMNAME));
                base.setTaskTypeID(JdbcUtility.getID(rs,Columns.TASK_TYPE_ID));
                // Runs after the setters, each of which may flag the item modified.
                base.successfulUpdate();
                retval=true;
            }
            catch( SQLException ex )
            {
                // Logged and rethrown unchanged, so callers still see the original exception.
                logger.log( Level.SEVERE, "WcTaskTypeChecklistItemDB::loadData", ex );
                throw ex;
            }
            catch( RuntimeException ex )
            {
                logger.log( Level.SEVERE, "WcTaskTypeChecklistItemDB::loadData", ex );
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Overridden load to load the base class.
     * @param ctx AppContext
     * @param Id String representing the ID to load
     * @param base Base class to populate
     * @return boolean. true on success.
     * @throws SQLException for any JDBC exception
     * @throws Exception other exceptions
     */
    public boolean load(AppContext ctx, String Id, WcTaskTypeChecklistItem base) throws SQLException, Exception{
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Overridden update
     * @param ctx AppContext
     * @param base WcTaskTypeChecklistItem to save
     * @throws SQLException for any JDBC exception
     * @throws Exception for other exceptions
     */
    @Override
    public void update(AppContext ctx, WcTaskTypeChecklistItem base) throws SQLException, Exception{
        super.update(ctx, TABLENAME, base);
    }

    /**
     *overridden insert
     * @param ctx AppContext
     * @param Id String
     * @param base WcTaskTypeChecklistItem
     * @throws SQLException for any JDBC exception
     * @throws Exception for other exceptions
     * @throws  NameConflictException
     */
    @Override
    public void insert(AppContext ctx, String Id, WcTaskTypeChecklistItem base) throws SQLException, Exception, NameConflictException {
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * Overridden setup data
     * @param base Base to set.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, WcTaskTypeChecklistItem base)  {
        try{
            // Task type is written with addIdField and read back with getID, so the two stay
            // matched.
            formatter.addIdField(Columns.TASK_TYPE_ID, base.getTaskTypeID());
            formatter.addStringField(Columns.ITEMNAME, base.getItemName(), false);
            formatter.addIntField(Columns.DISPLAY_ORDER, base.getDisplayOrder());
            // Deleted is written on every insert and update from the item's own flag.
            formatter.addBooleanField("Deleted", base.isDeleted());
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "WcTaskTypeChecklistItemDB::setupData", ex);
        }
    }

    /**
     * Overridden saveSubitems
     * @param ctx AppContext
     * @param base base object to save.
     * @throws SQLException for any JDBC exceptions
     * @throws Exception for other exceptions
     */
    @Override
    protected void saveSubitems(AppContext ctx, WcTaskTypeChecklistItem base) throws SQLException, Exception{

    }

    /**
     * Mark as deleted.
     * @param ctx AppContext
    * @param Id identifier to delete
    * @throws SQLForeignKeyException for attempting to delete with existing foreign keys
    * @throws SQLException for any JDBC exception
    * @throws Exception for other exceptions
    */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLForeignKeyException, SQLException, Exception{
        super.markAsDeleted(ctx, Id, TABLENAME, Columns.ITEMNAME, false);
    }

    /**
     * Marks the checklist item as deleted on the project tasks of the given task type.
     * @param ctx AppContext
     * @param itemID checklist item identifier to delete
     * @param taskTypeID task type of the project tasks to update
     * @throws SQLForeignKeyException for attempting to delete with existing foreign keys
     * @throws SQLException for any JDBC exception
     * @throws Exception for other exceptions
     */
    public void markAsDeletedByChecklistItemAndType(AppContext ctx, String itemID,
                                                    String taskTypeID) throws SQLForeignKeyException, SQLException, Exception {

        // Builds a sub-select of the IDs of project tasks of taskTypeID; the update below limits
        // Task_ID to that set.
        SqlSelectFormatter formatter =  ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("ID");
        formatter.setView("PROJECT_WCTASKS");

        formatter.addIdWhereField(taskTypeID, "Task_type_ID",
                (short) 1);

        String subStatementString = formatter.getStatement();
        String tasksProjID = "PROJECT_WCTASKS.Project_ID";
        String specProjID = "Project_WCTask_Checklist.Project_ID";
        // The project join is appended as raw text after the generated query, so it relies on that
        // query ending in its WHERE clause. The table prefixes must match the views set on both
        // formatters; they tie each checklist row to tasks of its own project.
        subStatementString = subStatementString + " AND "+tasksProjID.concat("=").concat(specProjID);


        SqlUpdateFormatter updateformatter = ctx.getSqlUpdateFormatter();
        updateformatter.clear();
        updateformatter.setView("Project_WCTask_Checklist");

        //mark it as deleted and clear the check state
        updateformatter.addBooleanField("Deleted", true);
        updateformatter.addBooleanField("Is_Checked", false);
        updateformatter.addIdField("Check_User_ID", null);
        updateformatter.addIdField("Check_Date", null);

        //restrict the update to tasks of the given type in the same project
        updateformatter.addStringWhereField(subStatementString,
                "Task_ID", (short) 9,
                (short) -1);

        //add criteria to only mark items as deleted that have a matching checklist ID
        updateformatter.addIdWhereField(itemID, "Checklist_ID", (short) 1);
        // For itemID A and taskTypeID T, only checklist rows whose Checklist_ID is A and whose
        // Task_ID is a task of type T in the same project are changed.
        String statementString = updateformatter.getUpdateStatement();

        // Closed in finally; a failure to close is ignored so it cannot replace an exception from
        // executeUpdate.
        Statement s = null;

        try{
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "WcTaskTypeChecklistItemDB::markAsDeletedByChecklistItemAndType", ex);
            throw ex;
        }
        finally{
            try{
                if(s!=null)
                    s.close();
            }
            catch(SQLException ex){}
        }
    }
    /**
     * Overridden destroy method for IDestroy.
     * @param ctx AppContext
     * @param Id String identifier for the class
     * @throws SQLException for any JDBC exceptions
     * @throws Exception for other exceptions
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception{
        // Removes the row from TABLENAME through the base destroy.
        destroy(ctx, Id,  TABLENAME);
    }

    /**
     * Loads the checklist items with the given IDs
     * @param ctx AppContext
     * @param ids Collection of id selected.
     * @return List of {@link WcTaskTypeChecklistItem}
     * @throws SQLException for any JDBC exceptions
     */
    public List<WcTaskTypeChecklistItem> loadChecklistItemList(AppContext ctx, Collection<String> ids) throws SQLException {

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // Reads TABLENAME directly, so the plain Columns names used by loadData apply.
        formatter.setView(TABLENAME);


        formatter.addIdSetWhereField(ids, "ID");

        // Deleted items are left out even when their ID is in ids.
        formatter.addBooleanWhereField(false, "Deleted");
        try
        {
            try (Statement s = ctx.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(formatter.getStatement()))
            {
                WcTaskTypeChecklistItem item;
                List<WcTaskTypeChecklistItem> result = new ArrayList<>();
                // No ORDER BY is added, so rows come back in whatever order the database returns,
                // not by Display_Order.
                while(rs.next()){
                    item = new WcTaskTypeChecklistItem();
                    // Every row is added whatever loadData returns.
                    this.loadData(rs, item);
                    result.add(item);
                }
                return result;
            }
        }
        catch( SQLException ex )
        {
            logger.log( Level.SEVERE, "WcTaskTypeChecklistItemDB::loadChecklistItemList", ex );
            throw ex;
        }
    }
}
