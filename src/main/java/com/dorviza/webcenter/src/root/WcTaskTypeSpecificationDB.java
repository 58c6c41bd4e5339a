/*
 * Stores the mapping rows that link an attribute (a "specification") to a task type, with a
 * required flag and a display order. BaseObjectDB supplies the generic load, update, insert,
 * delete and destroy logic; this class passes the table name and fills in the column mapping
 * through loadData, loadViewData and setupData. insert first calls findAttributeInTaskType to look
 * for the same attribute/task-type pair, including deleted rows. If it finds a deleted row it
 * revives that row instead of adding a duplicate. Other methods soft-delete mappings or the
 * related project task specifications, and read a display order for a task type.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcTaskTypeSpecificationDB extends BaseObjectDB<WcTaskTypeSpecification> implements IDestroy{

	private static final Logger logger = LogMgr.getLogger(WcTaskTypeSpecificationDB.class);

	public static final String TABLENAME = "WCTask_Type_Specification_Map";
	public static final String VIEWNAME = "WCTask_Type_SpecificationsQ";
	
	/**
	 * Column names of the mapping table itself, used when reading rows with loadData and when
	 * writing through setupData.
	 */
	public class Columns {
		public static final String TASKTYPE_ID = "Task_Type_ID";
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String IS_REQUIRED = "Is_Required";
		public static final String DISPLAY_ORDER = "Display_order";
	}
	
	/**
	 * Prefixed column names of the view, read only by loadViewData; they differ from the table
	 * names, so the two loaders are not interchangeable.
	 */
	public class ViewColumns {
		public static final String ID = "WCTTA_Id";
		public static final String DELETED = "WCTTA_Deleted";
		public static final String LAST_MODIFIED = "WCTTA_Last_Modified";
		public static final String TASKTYPE_ID = "WCTTA_Task_Type_ID";
		public static final String ATTRIBUTE_ID = "WCTTA_Attr_ID";
		public static final String IS_REQUIRED = "WCTTA_Is_Required";
		public static final String DISPLAY_ORDER = "WCTTA_Display_order";
	}
	
	/**
	 * Lets the base class fill the shared fields first; the four mapping columns are read only if
	 * that succeeds, so a false result from super leaves them untouched.
	 */
	@Override
	protected boolean loadData(ResultSet rs, WcTaskTypeSpecification data) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs,data);
		if (retval) {
			try {
				data.setSpecificationID(JdbcUtility.getString(rs, Columns.ATTRIBUTE_ID));
				data.setIsRequired(JdbcUtility.getBoolean(rs, Columns.IS_REQUIRED));
				data.setTaskTypeID(JdbcUtility.getString(rs, Columns.TASKTYPE_ID));
				data.setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
				retval = true;
			} catch(SQLException ex) { 
            	logger.logp(Level.SEVERE, "AttributeCategoryDB", "loadData", ex.getMessage()); 
            	throw ex;
	        } catch(RuntimeException ex) {
	            	logger.logp(Level.SEVERE, "AttributeCategoryDB", "loadData", ex.getMessage());
	            	throw ex;	        	
	        }
		}
		return retval;
	}
	
	/**
	 * Unlike loadData, this does not call super: it reads ID, deleted flag and timestamp from the
	 * view's own column names, then marks the object as freshly loaded with successfulUpdate.
	 */
	protected boolean loadViewData(ResultSet rs, WcTaskTypeSpecification data) throws SQLException {
		boolean retval = false;
        try {
        	
        	data.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
        	data.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID ));
        	data.setModTimeStamp( rs.getTimestamp(ViewColumns.LAST_MODIFIED));
        	data.setSpecificationID(JdbcUtility.getString(rs, ViewColumns.ATTRIBUTE_ID));
			data.setIsRequired(JdbcUtility.getBoolean(rs, ViewColumns.IS_REQUIRED));
			data.setTaskTypeID(JdbcUtility.getString(rs, ViewColumns.TASKTYPE_ID));
			data.setDisplayOrder(JdbcUtility.getInt(rs, ViewColumns.DISPLAY_ORDER));
			data.successfulUpdate();
			
            retval = true;
        } catch(SQLException ex) { 
        	logger.logp(Level.SEVERE, "AttributeCategoryDB", "loadData", ex.getMessage()); 
        	throw ex;
        } catch(RuntimeException ex) {
        	logger.logp(Level.SEVERE, "AttributeCategoryDB", "loadData", ex.getMessage());
        	throw ex;
        }
        return retval;
    }
	
	/**
	 * Load a WcTaskTypeSpecification (mapping table object) based on its ID.
	 */
	public boolean load(AppContext ctx, String Id, WcTaskTypeSpecification base) throws SQLException
	{
		return (super.load(ctx, TABLENAME, Id, base));
	}
	/**
	 * Finds the mapping entry for the given attribute ID and task type ID.
	 * When applyDeletedFlag is set, deleted entries are skipped.
	 * @throws SQLException 
	 */
	public WcTaskTypeSpecification findAttributeInTaskType(AppContext ctx, String attrId, String taskTypeId, boolean applyDeletedFlag) throws SQLException {
		// Returns null when no row matches; only the first matching row is loaded even if the
		// table holds duplicates.
		WcTaskTypeSpecification object = null;
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;
        try {                       
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The select formatter comes from the context, so clear() drops clauses left by
            // earlier users of the same formatter.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(attrId, Columns.ATTRIBUTE_ID,(short)1, (short)-1);
            formatter.addStringWhereField(taskTypeId, Columns.TASKTYPE_ID,(short)1, (short)-1);
            // With applyDeletedFlag false, deleted rows can be returned; insert relies on this to
            // find a soft-deleted pair and revive it.
            if (applyDeletedFlag)
            	formatter.addBooleanWhereField(false, "Deleted");
            
            statementString = formatter.getStatement();
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                object = new WcTaskTypeSpecification();
                // Rows are read with table column names (loadData), not view names, because the
                // query targets TABLENAME.
                loadData(rs, object);
                object.setLoaded(true);
                object.setModified(false);
            }
        }
//        pass the errors up to the exception handlers.
        catch (SQLException ex) {
            logger.logp(Level.SEVERE, "AttributeCategoryDB", "findAttributeCategory",statementString, ex);
            throw ex;
        }
        catch (RuntimeException ex) {
            logger.logp(Level.SEVERE, "AttributeCategoryDB", "findAttributeCategory",statementString, ex);
            throw ex;
        }
        finally {
            
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException ignore) { }
        }
        return object;
    }
	
	/**
	 * Store a basic property structure to the db based on its associated ID.
	 */
	@Override
	public void update(AppContext ctx, WcTaskTypeSpecification base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}
	
	
	/**
	 * Inserts a WcTaskTypeSpecification mapping entry from this object.
	 */
	@Override
	public void insert(AppContext ctx, String Id, WcTaskTypeSpecification base) throws SQLException, Exception {
		// For example, attrId "A1" and taskTypeID "T1": a live A1/T1 row throws an Exception, a
		// deleted A1/T1 row is revived, and no row at all leads to a normal insert.
		String attrId = base.getSpecificationID();
		String taskTypeID = base.getTaskTypeID();
		int newDisplayOrder = base.getDisplayOrder();
		
		// When either ID fails StringUtils.checkForValue, the else branch throws
		// WebCenterRemoteException with INVALIDPARAMETER_TAG.
		if (StringUtils.checkForValue(attrId)&&StringUtils.checkForValue(taskTypeID)) {
			WcTaskTypeSpecification existObject = findAttributeInTaskType(ctx,attrId,taskTypeID, false);
			
			if (existObject != null) {
				if (!existObject.isDeleted())
					throw new Exception("Attribute ID "+attrId+ " is already in the task type ID "+taskTypeID);
				else {
					boolean isRequired = base.isRequired();
					// Reviving copies only the required flag and display order from base onto the
					// stored row; setupData also writes Deleted, so the update persists the
					// cleared flag.
					existObject.setDeleted(false);
					existObject.setIsRequired(isRequired);
					existObject.setDisplayOrder(newDisplayOrder);
					update(ctx, existObject);
					// Reassigning Id only changes the local parameter; the caller sees the result
					// through base, which is cleared and reloaded from the revived row's ID.
					Id = existObject.getObjectID();
					base.clear();
					load(ctx, Id, base);
				}
			} else {
				super.insert(ctx, TABLENAME, Id, base);
			}	
		} else
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Parameters cannot be null or empty. TaskTypeID: "+taskTypeID+" AttributeID: "+ attrId+" ");
	}
	/**
	 * leave this empty, we are not pulling result fields, just view fields. 
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {		
	}

	/**
	 * Format the data that will be used in calls to insert or update
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, WcTaskTypeSpecification data) {
        // Any formatter failure is logged and rethrown as a RuntimeException, because this
        // override declares no checked exceptions.
        try {
    		formatter.addIdField(Columns.ATTRIBUTE_ID, data.getSpecificationID());
    		formatter.addIdField(Columns.TASKTYPE_ID, data.getTaskTypeID());
    		formatter.addBooleanField(Columns.IS_REQUIRED, data.isRequired());
    		formatter.addIntField(Columns.DISPLAY_ORDER, data.getDisplayOrder());
    		formatter.addBooleanField("Deleted", data.isDeleted());
        } catch(Exception ex) {
            logger.logp(Level.SEVERE, "WcTaskTypeSpecificationDB", "setupData", ex.getMessage());
            throw new RuntimeException(ex);
        }
	}
	
	@Override
	protected void saveSubitems(AppContext ctx, WcTaskTypeSpecification object) throws SQLException,Exception
	{
				
	}	
	
	/**
	 * Soft-deletes a single mapping row by its own object ID.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
		super.markAsDeleted(ctx,Id,TABLENAME);
	}
	
	/**
	 * Soft-deletes by the attribute/task-type pair instead of by row ID, matching both columns
	 * through markAsDeletedByForeignKey.
	 */
	@Override
	public void markAsDeleted(AppContext ctx,String specID, String taskTypeID) throws SQLForeignKeyException, SQLException  {
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put(Columns.ATTRIBUTE_ID, specID);
		foriegnKeyTable.put(Columns.TASKTYPE_ID, taskTypeID);
		
		markAsDeletedByForeignKey(ctx,foriegnKeyTable,TABLENAME,"", false);
	}
	/**
	 * Marks project task specifications as deleted based on task type and specification.
	 * 
	 * It marks all project task specifications with the given specification id
	 * whose task is of the given task type as deleted.
	 * @param ctx
	 * @param specID
	 * @param taskTypeID
	 * @throws SQLForeignKeyException
	 * @throws SQLException
	 * @throws Exception
	 */
	public void markAsDeletedBySpecificationAndType(AppContext ctx,String specID, String taskTypeID) throws SQLForeignKeyException, SQLException,Exception {
		
		// Builds a subquery that selects PROJECT_WCTASKS IDs for the given task type; it is only
		// rendered to text here and never run on its own.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		
		formatter.addResultField("ID");
		formatter.setView("PROJECT_WCTASKS");			
			
		formatter.addIdWhereField(taskTypeID,"Task_type_ID",(short)1);
		
		String subStatementString = formatter.getStatement();
		
			
		String tasksProjID =  "PROJECT_WCTASKS.Project_ID";
		String specProjID     = "Project_WCTask_Specifications.Project_Id";
		
			// The appended condition refers to Project_WCTask_Specifications, a table that appears
			// only in the outer update, so the subquery is correlated and works only when embedded
			// there.
			subStatementString = subStatementString + " AND "+ tasksProjID+"="+specProjID;
		
			SqlUpdateFormatter updateformatter = ctx.getSqlUpdateFormatter();
			updateformatter.clear();
			updateformatter.setView("Project_WCTask_Specifications");
			
			updateformatter.addBooleanField("Deleted", true);
						
			// The subquery text is passed as the Task_Id where value, and Attr_Id limits the
			// update to the given specification; together they set Deleted to true on the matching
			// project task specifications.
			updateformatter.addStringWhereField(subStatementString, "Task_Id",(short)9,(short)-1);
			updateformatter.addIdWhereField(specID,"Attr_Id",(short)1);
			
			// The statement is built before the try block, so a formatter failure propagates
			// without logging and without a statement to close.
			String statementString = updateformatter.getUpdateStatement();
			Statement s = null;
			try {
					s = ctx.getConnection().createStatement();
	
					s.executeUpdate(statementString);
	
			} catch (Exception ex) {
				logger.logp(Level.SEVERE,"BaseObjectDB",
						"markAsDeletedBySpecificationAndType",statementString,ex);
				throw ex;
			} finally {
				try {
					if (s != null) s.close();
				} catch (SQLException ignore) { }
			}
						
	}
	
	@Override
	public void destroy(AppContext ctx, String Id)
	  throws SQLException
	  {
		// Delegates to the base class with this table, so the row is removed rather than
		// soft-deleted.
		destroy(ctx, Id, TABLENAME);
	  }
	
	/**
	 * Gets the unit ID required by this specification.
	 */
	public static String getSpecificationUnit(AppContext ctx, String specID) throws SQLException {
		
		// Returns an empty string when AttributeDB has no attribute for specID; ctx is not used.
		String unitID = "";
		Attribute specification = AttributeDB.getAttribute(specID);
		
		if (specification != null)
			unitID = specification.getUnitTypeID();
		
			
		return unitID;
	}
	
	public int getLatestDisplayOrder(AppContext ctx, String taskTypeId) throws SQLException {
		
		// Stays 0 when the query returns no row, so a task type with no live mappings yields 0.
		int maxDisplayOrder = 0;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
		try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addResultField(WcTaskTypeSpecificationDB.Columns.DISPLAY_ORDER, (short)11);
            formatter.addStringWhereField(taskTypeId,WcTaskTypeSpecificationDB.Columns.TASKTYPE_ID,(short)1, (short)-1);
            // Only rows not marked deleted are considered, so soft-deleted mappings do not affect
            // the returned order.
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {                
            	// The value is read by column position 1, the single result field added above,
            	// rather than by column name.
            	maxDisplayOrder = JdbcUtility.getInt(rs, 1);
            } 
            
		}catch  (SQLException ex) {
            logger.logp(Level.SEVERE,"WcTaskTypeDB","findStatusByTypeAndName",statementString,ex);
            throw ex;
        }
        catch (RuntimeException ex) {
            logger.logp(Level.SEVERE,"WcTaskTypeDB","findStatusByTypeAndName",statementString,ex);
            throw ex;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException ignore) { }
        }
		return maxDisplayOrder;
	}
}
