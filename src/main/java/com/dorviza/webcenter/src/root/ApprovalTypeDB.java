package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * This class implements the functions to save, update and load objects of type "ApprovalType" in the database.
 *
 */

public class ApprovalTypeDB extends BaseObjectDB implements IDestroy
{
	/**
	 * Table that every read, write, soft delete and destroy in this class targets.
	 */
	public static final String TABLENAME = "approval_type";
	
	/**
	 * Column names of the approval_type table, used by loadData and setupData.
	 */
	public class Columns
	{
		public static final String NAME = "Type_Name";
		public static final String LABELTAG = "Label_Tag";
		public static final String LEVEL = "Approval_Level";
		public static final String DISPLAY_ORDER = "Display_Order";
		public static final String ICON = "Icon";
	}
	
	public class ViewColumns
	{
		public static final String NAME		= "AT_Type_Name";
		public static final String LABELTAG		= "AT_Label_Tag";
		public static final String LEVEL		= "AT_Approval_Level";
		public static final String DISPLAY_ORDER		= "AT_Display_Order";
		public static final String ICON		= "AT_Icon";
	}
	
	/**
	 * Sets up the SqlSelectFormatter to the fields that will be returned after a select statement is executed.
	 * @param formatter The SqlSelectFormatter instance
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}
	
	/**
	 * Loads a record to an ApprovalType object.
	 * @param rs	The ResultSet that contains the data.
	 * @param approvaltype	The destination ApprovalType object that is going to be updated with the data.
	 * @return  Returns true if the object is succesfully loaded, otherwise it returns false.
	 * @throws SQLException
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject approvaltype) throws SQLException
	{
		boolean retval = false;
		
		// The base class fields come first; the type-specific columns are read only when the base
		// load succeeds.
		retval = super.loadData (rs, approvaltype);
		
		if (retval) {
			try {
				((ApprovalType)approvaltype).setTypeName(JdbcUtility.getString(rs, Columns.NAME));
				((ApprovalType)approvaltype).setLabelTag(JdbcUtility.getString(rs, Columns.LABELTAG));
				((ApprovalType)approvaltype).setApprovalLevel(JdbcUtility.getInt(rs, Columns.LEVEL));
				((ApprovalType)approvaltype).setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
				((ApprovalType)approvaltype).setIcon(JdbcUtility.getString(rs, Columns.ICON));
				
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "ApprovalTypeDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "ApprovalTypeDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Loads an ApprovalType object of specific ID.
	 * @param ctx	AppContext instance containing the connection to the database and the user credentials.
	 * @param Id	The ID of the object to be loaded.
	 * @param base  The destination ApprovalType object where data will be loaded.
	 * @return	Returns true if the object is succesfully loaded, otherwise it returns false.
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean load (AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception
	{
		// Loads by ID from approval_type and returns the base class result unchanged.
		return super.load (ctx , TABLENAME, Id, base);
	}
	
	/**
	 * Sets the formatter of an SqlUpdateFormatter object to include the fields of ApprovalType object.
	 * @param formatter SqlUpdateFormatter instance that includes the query for update statement of the Document.
	 * @param doctype BaseObject instance which is containing the ApprovalType object
	 */
	@Override
	protected void setupData (SqlUpdateFormatter formatter, BaseObject doctype)
	{
		// Exceptions are logged and not passed to the caller, so a failure here does not stop the
		// calling save.
		try
		{
			formatter.addStringField(Columns.NAME, ((ApprovalType)doctype).getTypeName(), false);
			formatter.addStringField(Columns.LABELTAG, ((ApprovalType)doctype).getLabelTag(), false);
			formatter.addIntField(Columns.DISPLAY_ORDER, ((ApprovalType)doctype).getDisplayOder());
			formatter.addIntField(Columns.LEVEL, ((ApprovalType)doctype).getApprovalLevel());
			formatter.addStringField(Columns.ICON, ((ApprovalType)doctype).getIcon(), false);
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ApprovalTypeDB", "setupData", ex.getMessage());
		}
	}
	
	/**
	 * Saves the subobjects of an ApprovalType object.
	 * @param ctx AppContext instance containing the connection to the database and the user credentials.
	 * @param object The ApprovalType object that includes the subobjects.
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}
	
	/**
	 * Updates the database record related to an ApprovalType object.
	 * @param ctx AppContext instance containing the connection to the database and the user credentials.
	 * @param base	The ApprovalType object that contains the new data.
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void update (AppContext ctx, BaseObject base)
			throws SQLException, Exception
	{
		super.update (ctx, TABLENAME, base);
	}
	
	/**
	 * Inserts a new record to the database for the given ApprovalType object.
	 * @param ctx AppContext instance containing the connection to the database and the user credentials.
	 * @param Id The id of the object that will be inserted. Must be unique, therefore it is recommended that it is created
	 *  			using the template <Company's unique id> & ID sequence in the company's database.
	 * @param base The ApprovalType object to be inserted.
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void insert (AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception
	{
		// Unlike ApprovalStatusDB, there is no lookup for an existing or deleted row, so every
		// call inserts a new row under Id.
		super.insert (ctx, TABLENAME, Id, base);
	}	
	
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
	{
		// The check runs before the soft delete, so a type reported as in use is left unmarked and
		// the caller gets SQLForeignKeyException instead.
		if(isInUse(ctx, Id))
		{
			throw new SQLForeignKeyException("Approval type is in use by other objects");
		}
		
		// This is a soft delete through the base class; the row stays in the table.
		super.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}

	private boolean isInUse(AppContext ctx, String id) throws SQLException, Exception {
		// No references are checked, so the type is never reported as in use
		return false;
	}
	
	/**
	 * Deletes an approval type record from the Database.
	 * @see com.dorviza.webcenter.src.root.IDestroy#destroy(com.dorviza.webcenter.src.util.AppContext, java.lang.String)
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		// Removes the row itself, unlike markAsDeleted, and does not go through the isInUse check.
		destroy(ctx, Id, TABLENAME);
	}
}
