/*
 * Reads and writes rows of the Doc_Version_Storage table, where each row links a document version
 * and a perspective type to an optional file blob. Each query method clears the SqlSelectFormatter
 * held by the AppContext before building its SQL. It then runs the SQL on a statement from the
 * context's connection and maps the rows into DocVersionStorage objects through loadData. Loads by
 * ID, inserts, updates and soft deletes are passed to BaseObjectDB with this table's name. Callers
 * choose per call whether the blob column is read, so existence checks and key lookups need not
 * fetch file data.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

public class DocVersionStorageDB extends BaseObjectDB {
	public static final String TABLENAME = "Doc_Version_Storage";
	
	/**
	 * Column names shared by the query builders, loadData and setupData.
	 */
	public class Columns {
		public static final String DOC_VERSION_ID = "Doc_version_id";
		public static final String PERSPECTIVE_TYPE_ID = "Perspective_type_id"; 
		public static final String FILE_BLOB = "File_Blob"; 
	}
	
	/**
	 * The base class reads the common fields first, and only when it reports success are the
	 * version ID, perspective type ID and, if loadBlob is true, the blob read from the row.
	 * Reading the blob assumes the query returned File_Blob. Errors are logged and rethrown
	 * unchanged, and the base result is returned.
	 */
	protected boolean loadData(ResultSet rs, DocVersionStorage doc, boolean loadBlob)throws SQLException
	{
		boolean retval = false;
		retval = super.loadData( rs, doc );
		if ( retval == true ) {
			try {
				doc.setDocVersionID( JdbcUtility.getID( rs, Columns.DOC_VERSION_ID));
				doc.setPerspectiveTypeID( JdbcUtility.getID( rs, Columns.PERSPECTIVE_TYPE_ID));
				
				if ( loadBlob == true){
					doc.setBlobData( JdbcUtility.getBlobByteArray( rs, Columns.FILE_BLOB) );
				}					
				// Reached only after every field is set, so a failure part way through skips this
				// call.
				doc.successfulUpdate();
				retval = true;
			} catch ( SQLException ex ) {
				LogMgr.getLogger().logp( Level.SEVERE, "ProjectDocDB", "loadData", ex.getMessage() );
				throw ex;
			} catch ( RuntimeException ex ) {
				LogMgr.getLogger().logp( Level.SEVERE, "ProjectDocDB", "loadData", ex.getMessage() );
				throw ex;
			}			
		}
		return ( retval );		
	}
	
	protected boolean loadData( ResultSet rs, DocVersionStorage doc )throws SQLException
	{
		boolean loadBlob = true;
		return loadData(rs, doc, loadBlob);
	}
	
	/**
	 * Loads one row by its ID through the base class, using this table's name.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{		
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Same lookup as the blob-loading variant, for callers that only need the keys.
	 */
	public DocVersionStorage findByVersionIDPerspectiveTypeIDNoBlob(AppContext ctx, String docVersionID, String perspectiveTypeID, boolean applyDeletedFlag )throws SQLException
	{
		boolean loadBlob = false;
		return findByVersionIDPerspectiveTypeID(ctx, docVersionID, perspectiveTypeID, applyDeletedFlag, loadBlob);
	}
	
	
	public DocVersionStorage findByVersionIDPerspectiveTypeID(AppContext ctx, String docVersionID, String perspectiveTypeID, boolean applyDeletedFlag )throws SQLException
	{
		boolean loadBlob = true;
		return findByVersionIDPerspectiveTypeID(ctx, docVersionID, perspectiveTypeID, applyDeletedFlag, loadBlob);
	}
	
	/**
	 * Returns the row matching both the version ID and the perspective type ID, or null when none
	 * matches. With applyDeletedFlag true, rows marked Deleted are skipped. Only the first
	 * matching row is mapped.
	 */
	public DocVersionStorage findByVersionIDPerspectiveTypeID(AppContext ctx, String docVersionID, String perspectiveTypeID, boolean applyDeletedFlag, boolean loadBlob )throws SQLException
	{
		DocVersionStorage versionStorage = null;		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try {	
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	
			// The formatter comes from the context and may still hold an earlier query, so it is
			// cleared before the view and filters are set.
			formatter.clear();
			formatter.setView( TABLENAME );
			formatter.addIdWhereField( docVersionID, Columns.DOC_VERSION_ID, (short) 1);
			formatter.addIdWhereField( perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1);
			if ( applyDeletedFlag == true){
				formatter.addBooleanWhereField( false, "Deleted" );
			}
			statementString = formatter.getStatement();
			// The built SQL is kept in statementString so that the error logs below can include
			// it.
			LogMgr.getLogger().logp( Level.INFO, "DocVersionStorageDB", "findByVersionIDPerspectiveTypeID", statementString );									
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			
			if ( rs.next() ){
				versionStorage =  new DocVersionStorage();
				loadData( rs, versionStorage, loadBlob );
				// Marked loaded and unmodified after mapping, so the values just read are not
				// treated as pending changes.
				versionStorage.setLoaded( true );
				versionStorage.setModified( false );
			}
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "DocVersionStorageDB", "findByVersionIDPerspectiveTypeID", statementString, ex );
			throw ex;			
		} catch ( RuntimeException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "DocVersionStorageDB", "findByVersionIDPerspectiveTypeID", statementString, ex );
			throw ex;			
		} finally {
			// The result set is closed before its statement, and close errors are dropped so they
			// cannot replace the result or an exception already being thrown.
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch ( SQLException x ) {
			}
		}
		
		return ( versionStorage );
	}
	
	/**
	 * Returns true when at least one row matches the version and perspective type (and, with
	 * applyDeletedFlag, is not deleted). The blob column is left out of the select.
	 */
	public boolean isDocVersionPerspectiveBlobExist(AppContext ctx, String docVersionID, String perspectiveTypeID, boolean applyDeletedFlag )throws SQLException
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		boolean res = false;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( TABLENAME );		
			boolean loadBlob = false;
			setupViewResultFields( formatter, loadBlob );
			formatter.addIdWhereField( docVersionID, Columns.DOC_VERSION_ID, (short) 1);
			formatter.addIdWhereField( perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1);
			if ( applyDeletedFlag == true){
				formatter.addBooleanWhereField( false, "Deleted" );
			}
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			
			if ( rs.next() ){
				res =  true;				
			}
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "FavoriteProjectDB", "findFavorite", statementString, ex );
			throw ex;			
		} catch ( RuntimeException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "FavoriteProjectDB", "findFavorite", statementString, ex );
			throw ex;			
		} finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch ( SQLException x ) {
			}
		}
		
		return ( res );
	}
	
	/**
	 * Fills resultsTable, keyed by document version ID, with this perspective type's storage rows
	 * for every non-deleted document version in a project. The same formatter builds two
	 * statements in turn. The first selects Version_Id from Project_Docs for the project, and its
	 * SQL text becomes the filter on Doc_version_id in the main select. Returns true when at least
	 * one row was found.
	 */
	public boolean loadDocVersionBlobListByProjectId(AppContext ctx, String projectId, String perspectiveTypeID, Hashtable<String,DocVersionStorage> resultsTable, boolean loadBlob) throws SQLException
	{
		if (null == ctx)
		{
			throw new IllegalArgumentException("context parameter cannot be null or blank");
		}
		if ((null == projectId) || (projectId.length() == 0))
		{
			throw new IllegalArgumentException("projectID parameter cannot be null or blank");
		}
		if ( null == resultsTable ){
			resultsTable = new Hashtable<String,DocVersionStorage>();
		}
		// Existing entries are removed, so the table holds only this query's rows.
		resultsTable.clear();
		
		String statementString = "";	
		Statement s = null;
		ResultSet rs = null;		
		boolean retval = false;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			// version ids of the project's documents, used as a subquery below
			formatter.addResultField("Version_Id");
			formatter.setView("Project_Docs");
			formatter.addIdWhereField( projectId, "Project_Id", (short) 1);		
			formatter.addBooleanWhereField( false, "Deleted" );				
			// The subquery text must be captured before the next clear() wipes the formatter.
			String subQuery = formatter.getStatement(); 
			
			formatter.clear();			
			formatter.setView("Doc_Version_Storage");			
			formatter.addStringWhereField(subQuery, DocVersionStorageDB.Columns.DOC_VERSION_ID, (short) 9, (short) -1);
			formatter.addIdWhereField( perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1);
			formatter.addBooleanWhereField( false, "Deleted" );
			
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			// If two rows share a version ID, the later row replaces the earlier one in the table.
			while ( rs.next() ) {
				DocVersionStorage elem = new DocVersionStorage();
				loadData( rs, elem, loadBlob );
				resultsTable.put( elem.getDocVersionID(), elem );
			}

			if ( false == resultsTable.isEmpty() ) {
				retval = true;
			} else {
				retval = false;
			}
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "DocVersionMgrDB", "loadDocVersionBlobListByProjectId", statementString, ex );
			throw ex;
		} catch ( RuntimeException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "DocVersionMgrDB", "loadDocVersionBlobListByProjectId", statementString, ex );
			throw ex;
		} finally {
			try {
				if ( null != rs ) {
					rs.close();
				}
				if ( null != s ) {
					s.close();
				}
			} catch ( SQLException x ) {
			}
		}
		
		return ( retval );
	}
	
	/**
	 * A null context, a null or empty idList, or a null table is rejected with
	 * IllegalArgumentException before any query runs. Result fields are chosen by loadBlob, so
	 * File_Blob is selected exactly when loadData will read it. Returns true when at least one
	 * non-deleted row matched.
	 */
	public boolean loadDocVersionBlobListByIds(AppContext ctx, Vector<String> idList, String perspectiveTypeID, Hashtable<String,DocVersionStorage> resultsTable, boolean loadBlob) throws SQLException
	{
		if (null == ctx)
		{
			throw new IllegalArgumentException("context parameter cannot be null");
		}
		
		if ((null == idList) || (idList.size() == 0))
		{
			throw new IllegalArgumentException("idList parameter cannot be null or blank");
		}
		
		if ( null == resultsTable ) {
			throw new IllegalArgumentException("resultTable parameter cannot be null");
		}
		resultsTable.clear();
		
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView( TABLENAME );
			setupViewResultFields( formatter , loadBlob);
			formatter.addIdSetWhereField( idList, Columns.DOC_VERSION_ID );
			formatter.addIdWhereField( perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1);
			formatter.addBooleanWhereField( false, "Deleted" );			
			formatter.addOrderByField( Columns.DOC_VERSION_ID) ;
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			
			while ( rs.next() ) {
				DocVersionStorage elem = new DocVersionStorage();
				loadData( rs, elem , loadBlob);
				resultsTable.put( elem.getDocVersionID(), elem );
			}

			if ( false == resultsTable.isEmpty() ) {
				retval = true;
			} else {
				retval = false;
			}
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "DocVersionStorageDB", "loadDocVersionBlobListByIds", statementString, ex );
			throw ex;
		} catch ( RuntimeException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "DocVersionStorageDB", "loadDocVersionBlobListByIds", statementString, ex );
			throw ex;
		} finally {
			try {
				if ( null != rs ) {
					rs.close();
				}
				if ( null != s ) {
					s.close();
				}
			} catch ( SQLException x ) {
			}
		}
		
		return ( retval );
	}
	
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}
	
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Stores a new row whose blob comes from imageFile; the row ID and the key values are taken
	 * from base.
	 */
	public void insert(AppContext ctx, String Id, DocVersionStorage base, File imageFile) throws SQLException, Exception
	{
		insertImage(ctx, TABLENAME, Columns.DOC_VERSION_ID, base.getObjectID(), base.getDocVersionID(), base.getPerspectiveTypeID() , imageFile);
	}
	
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		
	}
	
	/**
	 * Selects ID, Deleted, last_modified and the two key columns, adding File_Blob only when
	 * loadBlob is true.
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, boolean loadBlob)
	{
		formatter.addResultField("ID");
		formatter.addResultField("Deleted");
		formatter.addResultField("last_modified");
		formatter.addResultField( Columns.DOC_VERSION_ID );
		formatter.addResultField( Columns.PERSPECTIVE_TYPE_ID );
		if ( loadBlob == true ){
			formatter.addResultField( Columns.FILE_BLOB );
		}
	}
	
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		try 
		{
			formatter.addIdField(Columns.PERSPECTIVE_TYPE_ID,  ((DocVersionStorage)object).getPerspectiveTypeID());
			formatter.addIdField(Columns.DOC_VERSION_ID, ((DocVersionStorage)object).getDocVersionID());
			formatter.addBooleanField("Deleted", object.isDeleted() );
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentstorageDB", "setupData", ex.getMessage());
	
		}
	}
	
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
		// We don't have Subitems on this object
	}
	
	
	
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}
	
	/**
	 * When the context asks for cascading deletes, the sub-version storage rows for this version
	 * are destroyed first. Then every row of this table whose Doc_version_id equals versionId is
	 * removed through destroyByForeignKey.
	 */
	public void destroyByVersionID(AppContext ctx, String versionId)throws SQLException
	{
		try
		{
			if ( this.isForceCascadeDelete(ctx) == true )	{
				DocSubVersionStorageDB subVersionDB = new DocSubVersionStorageDB();
				subVersionDB.destroyByVersionID(ctx, versionId);
			}
			
			Hashtable foriegnKeyTable = new Hashtable();
			foriegnKeyTable.put( Columns.DOC_VERSION_ID, versionId );
			destroyByForeignKey(ctx, foriegnKeyTable, TABLENAME);				
		}
		catch (SQLException x)
		{
			// The SQLException is logged and rethrown to the caller.
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionStorageDB", "destroyByVersionID", x.getMessage());
			throw x;
		}
	}
}
