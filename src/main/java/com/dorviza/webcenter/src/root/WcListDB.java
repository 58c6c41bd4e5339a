/*
 * Reads and writes list records in the Wc_Lists table. Reads go through loadData, which fills the
 * shared fields via the base class and then this table's columns; load and findListByName then
 * call loadListTypeData to mark lists whose backing table is a database view. insert and update
 * write the columns with prepared statements built here, while setupData passes a subset of
 * columns to the shared update formatter and saveSubitems rewrites the column-info bytes on their
 * own. The bulk path hands a FetchHandler an anonymous fetcher that creates empty WcList items.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcListDB extends BaseObjectDB<WcList> implements IDestroy 
{
	private static final Logger _logger = LogMgr.getLogger( WcListDB.class);

	/**
	 * Column names used both in the SQL text built here and when reading result sets, so renaming
	 * one changes reads and writes together.
	 */
	public class Columns 
	{
		public static final String NAME = "Name"; 
		public static final String DESCRIPTION = "Description"; 
		public static final String INPUT_TYPE = "Input_Type"; 
		public static final String SOURCE_DOCUMENT_ID = "Source_Document_Id"; 
		public static final String LOG_FILE_DOCUMENT_ID = "Log_File_Document_Id"; 
		public static final String DATA_lOCATION = "Data_Location"; 
		public static final String FLUSH_DATA = "Flush_Data"; 
		public static final String PW_REQ_ON_DELETE = "Pw_Req_On_Delete"; 
		public static final String WCR_DATABASE_TABLE = "Wcr_Database_Table"; 
		public static final String COLUMN_INFO_XML = "Column_Info_Xml"; 
		public static final String CREATOR_ID = "Creator_ID"; 
		public static final String LAST_DOC_VERSION = "Last_Doc_Version"; 
	}
	
	/**
	 * loadListTypeData queries this view by its Name column and reads the boolean Is_View column
	 * from the first matching row.
	 */
	public static final String WCR_TABLE_VIEW = "wcrTablesQ";
	private static final String IS_VIEW_COLUMN = "Is_View";

	public static class SortOrder
	{
		public static final String byName = Columns.NAME;	
	}
	
	public class SortingOptions 
	{
	    public static final int NAME = 1;
	}
	
	@Override
	protected String tableName() 
	{
		return TABLENAME;
	}

	@Override
	protected WcList makeItem() 
	{
		return new WcList();
	}
	
	/**
	 * Returns false without reading any column when the base loadData fails; otherwise it copies
	 * every column into object and returns true. An SQL or runtime error on any read is logged and
	 * rethrown, so a caller never gets true with a partly filled object.
	 */
	@Override
	protected boolean loadData(ResultSet rs, WcList object) throws SQLException 
	{
		boolean retval = false;
		
		retval = super.loadData(rs, object);
		if ( retval )
		{
		    try
		    {
				object.setName(JdbcUtility.getString(rs, Columns.NAME));
				object.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				object.setInputType(JdbcUtility.getShort(rs, Columns.INPUT_TYPE));
				object.setSourceDocumentId(JdbcUtility.getID(rs, Columns.SOURCE_DOCUMENT_ID));
				object.setLogFileDocumentId(JdbcUtility.getID(rs, Columns.LOG_FILE_DOCUMENT_ID));
				object.setDataLocation(JdbcUtility.getString(rs, Columns.DATA_lOCATION));
				object.setFlushData(JdbcUtility.getBoolean(rs, Columns.FLUSH_DATA));
				object.setPwReqOnDelete(JdbcUtility.getBoolean(rs, Columns.PW_REQ_ON_DELETE));
				object.setWcrDatabaseTable(JdbcUtility.getString(rs, Columns.WCR_DATABASE_TABLE));
				object.setColumnInfoXML(JdbcUtility.getBytes(rs, Columns.COLUMN_INFO_XML));
				object.setCreatorID(JdbcUtility.getID(rs, Columns.CREATOR_ID));
				object.setLastDocVersion(JdbcUtility.getID(rs, Columns.LAST_DOC_VERSION));
			    retval = true;
		    }
		    catch ( SQLException | RuntimeException ex )
		    {
		    	_logger.log( Level.SEVERE, "loadData", ex);
		    	throw ex;
		    }		    
		}
		
		return retval;
	}
	
	/**
	 * The placeholder order must match the column list: twelve values, id first and creator last.
	 * Last_Doc_Version is not written here; only update sets it.
	 */
	@Override
	public void insert( AppContext ctx, String Id, WcList object) throws SQLException 
	{
		String statementString="INSERT INTO "+TABLENAME
				+ "("
				+ "id"
				+ ", "+Columns.NAME
				+ ", "+Columns.DESCRIPTION
				+ ", "+Columns.INPUT_TYPE
				+ ", "+Columns.SOURCE_DOCUMENT_ID
				+ ", "+Columns.LOG_FILE_DOCUMENT_ID
				+ ", "+Columns.DATA_lOCATION
				+ ", "+Columns.FLUSH_DATA
				+ ", "+Columns.PW_REQ_ON_DELETE
				+ ", "+Columns.WCR_DATABASE_TABLE
				+ ", "+Columns.COLUMN_INFO_XML
				+ ", "+Columns.CREATOR_ID
				+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
       
		try ( PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			pstmt.setString(1,Id);
			pstmt.setString(2,object.getName());
			pstmt.setString(3,object.getDescription());
			pstmt.setShort(4,object.getInputType());
			pstmt.setString(5,object.getSourceDocumentId());
			pstmt.setString(6,object.getLogFileDocumentId());
			pstmt.setString(7,object.getDataLocation());
			pstmt.setBoolean(8,object.getFlushData());
			pstmt.setBoolean(9,object.getPwReqOnDelete());
			pstmt.setString(10,object.getWcrDatabaseTable());
			// The stream length comes from the byte array, so a 2048-byte array sends length 2048.
			// A null array throws NullPointerException before the statement runs, and the
			// SQLException handler below does not log it.
			ByteArrayInputStream inputColumns = new ByteArrayInputStream(object.getColumnInfoXML());
			pstmt.setBinaryStream(11, inputColumns, object.getColumnInfoXML().length);
			pstmt.setString(12,object.getCreatorID());
			
			pstmt.execute();
			// The object's id is set only after execute returns, so a failed insert leaves the
			// object's id unchanged.
			object.setObjectID(Id);
		}
	    catch ( SQLException ex )
	    {
	    	_logger.log( Level.SEVERE, "WcListDB::insert", ex);
	    	throw ex;
	    }		    			
	}
	
	/**
	 * Returns false without the view check when the base load finds no row; otherwise
	 * loadListTypeData may switch the list type before true is returned.
	 */
	public boolean load( AppContext ctx, String Id, WcList base) throws SQLException 
	{
	    if (!super.load( ctx, TABLENAME, Id, base))
	    {
	    	return false;
	    }
	    
		loadListTypeData( ctx, base);
		
	    return true;	    
	}	

	/**
	 * Writes eleven columns keyed by the object's id. Unlike insert, it sets Last_Doc_Version and
	 * not Creator_ID, and it sends the column info as plain bytes. The row count from
	 * executeUpdate is ignored, so an id matching no row passes silently.
	 */
	@Override
	public void update( AppContext ctx, WcList object) throws SQLException, Exception 
	{
		PreparedStatement pstmt=null;
		
		String statementString="UPDATE "+TABLENAME 
				+ " SET "+Columns.NAME+"= ?"
				+ ", "+Columns.DESCRIPTION+"= ?"
				+ ","+Columns.INPUT_TYPE+"= ?"
				+ ","+Columns.SOURCE_DOCUMENT_ID+"= ?"
				+ ","+Columns.LOG_FILE_DOCUMENT_ID+"= ?"
				+ ","+Columns.DATA_lOCATION+"= ?"
				+ ","+Columns.FLUSH_DATA+"= ?"
				+ ","+Columns.PW_REQ_ON_DELETE+"= ?"
				+ ","+Columns.WCR_DATABASE_TABLE+"= ?"
				+ ","+Columns.COLUMN_INFO_XML+"= ?"
				+ ","+Columns.LAST_DOC_VERSION+"= ?"
				+ " WHERE "+"ID"+" = ?";
		
		try
		{
			pstmt = ctx.getConnection().prepareStatement(statementString);
			
			pstmt.setString(1,object.getName());
			pstmt.setString(2,object.getDescription());
			pstmt.setShort(3,object.getInputType());
			pstmt.setString(4,object.getSourceDocumentId());
			pstmt.setString(5,object.getLogFileDocumentId());
			pstmt.setString(6,object.getDataLocation());
			pstmt.setBoolean(7,object.getFlushData());
			pstmt.setBoolean(8,object.getPwReqOnDelete());
			pstmt.setString(9,object.getWcrDatabaseTable());
			pstmt.setBytes(10,object.getColumnInfoXML());
			pstmt.setString(11,object.getLastDocVersion());
			pstmt.setString(12,object.getObjectID());
			
			pstmt.executeUpdate();   				
		}
	    catch ( Exception ex )
	    {
	    	_logger.log( Level.SEVERE, "update", ex);
	    	throw ex;
	    }		    
	    finally
	    {
	    	// Close errors are swallowed so that an exception thrown from the try block is the one
	    	// that reaches the caller.
	    	try
	    	{
	    		if (pstmt != null)
	    		{
	    			pstmt.close();
	    		}
	    	} catch (SQLException e) {}
	    }
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) 
	{
	}

	/**
	 * Delegates to the base implementation with this table and the Name column.
	 */
	public void markAsDeleted( AppContext ctx, String Id) throws SQLException,Exception, SQLForeignKeyException 
	{
		markAsDeleted( ctx, Id, TABLENAME, Columns.NAME, false);
    }	

	@Override
	public void destroy( AppContext ctx, String companyId) throws SQLException 
	{
		destroy( ctx, companyId, TABLENAME);
	}

	public static final String TABLENAME = "Wc_Lists";
	public static final String ROOT_LEVEL_NAME = "Root";

	/**
	 * The column-info bytes are written through the base updateImage call, keyed by the object's
	 * id, so the id must already be set, as insert does after it succeeds.
	 */
	@Override
	protected void saveSubitems( AppContext ctx, WcList object) throws SQLException, Exception 
	{
		ByteArrayInputStream columnDefinition = new ByteArrayInputStream(object.getColumnInfoXML());
		super.updateImage( ctx, TABLENAME, Columns.COLUMN_INFO_XML, object.getObjectID(), columnDefinition);
	}

	/**
	 * Only these nine fields reach the formatter; input type, data location, column info and last
	 * document version are not included. Exceptions are logged and not rethrown, so the formatter
	 * can be left with only the fields added before the failure.
	 */
	@Override
	public void setupData(SqlUpdateFormatter formatter, WcList object) 
	{
	    try
	    {
	    	formatter.addBooleanField("Deleted", object.isDeleted());
	        formatter.addStringField( Columns.NAME, object.getName(), false);
	        formatter.addStringField( Columns.DESCRIPTION, object.getDescription(), false);
	        formatter.addIdField( Columns.CREATOR_ID, object.getCreatorID());
	        formatter.addBooleanField( Columns.FLUSH_DATA, object.getFlushData());
	        formatter.addBooleanField( Columns.PW_REQ_ON_DELETE, object.getPwReqOnDelete());
	        formatter.addIdField( Columns.SOURCE_DOCUMENT_ID, object.getSourceDocumentId());
	        formatter.addIdField( Columns.LOG_FILE_DOCUMENT_ID, object.getLogFileDocumentId());
	        formatter.addStringField( Columns.WCR_DATABASE_TABLE, object.getWcrDatabaseTable(), false);
	    }
	    catch ( Exception ex )
	    {
	    	_logger.log( Level.SEVERE, "setupData", ex);
	    }
	}

	/**
	 * Only the first row is read, so when several lists share a name, the database's row order
	 * decides which one comes back. Empty is returned when no row matches or when loadData reports
	 * failure.
	 */
	public Optional<WcList> findListByName( AppContext ctx, String name) throws SQLException
	{
	    final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	    
	    formatter.clear();
	    formatter.setView (TABLENAME);
	    formatter.addStringWhereField( name, Columns.NAME, (short) 1, (short) 4);
	    String query = formatter.getStatement();
	    
	    try ( Statement s = ctx.getConnection().createStatement())
	    {
	    	try ( ResultSet rs = s.executeQuery( query))
	    	{
	    	    if (rs.next())
	    	    {
	    	    	WcList result = new WcList();
	    	    	
	    	    	if ( loadData( rs, result))
	    	    	{
	    	    		// The view check runs before successfulUpdate so that the returned object
	    	    		// already carries its final list type.
	    	    		loadListTypeData( ctx, result);
	    	    		result.successfulUpdate();
	    	    		return Optional.of(result);
	    	    	}
	    	    }
	    	}
	    }
	    catch ( SQLException ex )
	    {
	    	_logger.logp( Level.SEVERE, WcListDB.class.getSimpleName(), "findListByName", query, ex);
	    	throw ex;
	    }
	    
	    return Optional.empty();
	}
	
	// Marks the list as view based when its WCR table is a database view
	protected void loadListTypeData( AppContext ctx, WcList object)
	{
	   final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	    
	    formatter.clear();
	    formatter.setView (WCR_TABLE_VIEW);
	    // The lookup uses the list's WCR table name against the Name column of the tables view.
	    formatter.addStringWhereField( object.getWcrDatabaseTable(), "Name", (short) 1, (short) 4);
	    String statementString = formatter.getStatement();

	    try ( Statement s = ctx.getConnection().createStatement())
	    {
	    	try ( ResultSet rs = s.executeQuery(statementString))
	    	{
	    		if (rs.next())
	    		{
	    			// Only a true Is_View value changes the type; when no row matches or the flag
	    			// is false, the list keeps whatever type it already had.
	    			if (rs.getBoolean(IS_VIEW_COLUMN))
	    			{
	    				object.setListType(ListType.DATABASE_VIEW_BASED_LIST);
	    			}
	    		}
	    	}
	    }
	    catch ( SQLException ex )
	    {
	    	// Errors are logged and not rethrown, so load and findListByName still succeed with
	    	// the type left unchanged.
	    	_logger.log( Level.SEVERE, "WcListDB::loadListTypeData", ex);
	    }
	}

	/**
	 * Loads the list through the bulk FetchHandler.
	 */
	public FetchResult<WcList> load(FetchHandler fh, AppContext ctx, String Id) {
		// A new anonymous fetcher is built on each call, tied to this table and creating empty
		// WcList items. This method does not call loadListTypeData.
		return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<WcList>(TABLENAME) {
			@Override
			protected WcList makeItem() {
				return new WcList();
			}
		});
	}
}
