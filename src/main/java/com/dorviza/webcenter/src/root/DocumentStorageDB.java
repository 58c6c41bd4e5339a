/*
 * Reads and writes rows of the Document_Storage table, where each row links a document and a
 * perspective type to a file blob, mapping them to DocumentStorage objects. Lookups clear the
 * AppContext's SqlSelectFormatter, build their SQL on it and run it on the context's connection.
 * Full rows go through loadData, which always reads the blob. The existence check selects no blob
 * and maps only the keys through loadKeysData. Loads by ID, inserts, updates and soft deletes are
 * passed to BaseObjectDB with this table's name.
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
import java.util.logging.Level;

public class DocumentStorageDB extends BaseObjectDB 
{
	public static final String TABLENAME = "Document_Storage";
	
	
	public class Columns 
	{
		public static final String DOCUMENT_ID = "Doc_Id";
		
		public static final String PERSPECTIVE_TYPE_ID = "Perspective_type_id"; 
		
		public static final String FILE_BLOB = "File_Blob"; 
	}
	
	
	/**
	 * Once the base class reports that it read the common fields, the document ID, perspective
	 * type ID and blob are always read, so the query must return File_Blob. Errors are logged and
	 * rethrown.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject doc)throws SQLException
	{
		boolean retval = false;
		retval = super.loadData( rs, doc );
		if ( retval == true ) 
		{
			try 
			{
				((DocumentStorage)doc).setDocID(JdbcUtility.getID(rs,Columns.DOCUMENT_ID));
				
				((DocumentStorage)doc).setPerspectiveTypeID( JdbcUtility.getID( rs, Columns.PERSPECTIVE_TYPE_ID));
				((DocumentStorage)doc).setBlobData( JdbcUtility.getBlobByteArray( rs, Columns.FILE_BLOB) );
					
				retval = true;
			} 
			catch ( SQLException ex )
			{
				LogMgr.getLogger().logp( Level.SEVERE, "ProjectDocDB", "loadData", ex.getMessage() );
				throw ex;
			} 
			catch ( RuntimeException ex ) 
			{
				LogMgr.getLogger().logp( Level.SEVERE, "ProjectDocDB", "loadData", ex.getMessage() );
				throw ex;
			}			
		}
		return ( retval );		
	}
	
	/**
	 * Key-only mapping for rows selected without the blob column: it reads the common fields and
	 * the two IDs but never File_Blob.
	 */
	protected boolean loadKeysData(ResultSet rs, BaseObject doc) throws Exception
	{
		boolean retval = false;
		retval = super.loadData( rs, doc );
		if ( retval == true ) 
		{
			try 
			{
				((DocumentStorage)doc).setDocID(JdbcUtility.getID(rs,Columns.DOCUMENT_ID));
				
				((DocumentStorage)doc).setPerspectiveTypeID( JdbcUtility.getID( rs, Columns.PERSPECTIVE_TYPE_ID));
					
				retval = true;
			} 
			catch ( Exception ex )
			{
				LogMgr.getLogger().logp( Level.SEVERE, "ProjectDocDB", "loadData", ex.getMessage() );
				throw ex;
			} 			
		}
		return ( retval );		
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{	
		
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Returns the blob-bearing row matching the document and perspective type, or null when none
	 * matches. With applyDeletedFlag true, rows marked Deleted are skipped.
	 */
	public DocumentStorage findByDocIDPerspectiveTypeID(AppContext ctx, String docID, String perspectiveTypeID, boolean applyDeletedFlag )throws SQLException, Exception
	{		
		DocumentStorage versionStorage = null;		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try {	
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	
			formatter.clear();
			formatter.setView( TABLENAME );
			formatter.addIdWhereField( docID, Columns.DOCUMENT_ID, (short) 1);		
			formatter.addIdWhereField( perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1);
			if ( applyDeletedFlag == true){
				formatter.addBooleanWhereField( false, "Deleted" );
			}
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			
			if ( rs.next() ){
				versionStorage =  new DocumentStorage();
				loadData( rs, versionStorage );
				// setDocID on a fresh object sets _Modified, so the object is reset to unmodified
				// after loading.
				versionStorage.setLoaded( true );
				versionStorage.setModified( false );
			}			
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "FavoriteProjectDB", "findFavorite", statementString, ex );
			throw ex;			
		} catch ( Exception ex ) {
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
		
		return ( versionStorage );
	}
	
	/**
	 * <p>method Name					: isDocPerspectiveBlobExist</p>
	 * <p>Description					: isDocPerspectiveBlobExist</p>
	 * @param ctx						: AppContext  
	 * @param docID						: String
	 * @param perspectiveTypeID			: String
	 * @param docStorageObject			: DocumentStorage, filled with the found keys
	 * @return							: boolean
	 * @throws SQLException				: SQLException
	 */
	public boolean isDocPerspectiveBlobExist(AppContext ctx, String docID, String perspectiveTypeID,
			 DocumentStorage docStorageObject )throws SQLException, Exception
	{
		// Unlike the version table's check, no Deleted filter is applied, so a row marked deleted
		// still counts as present.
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
			formatter.addIdWhereField( docID, Columns.DOCUMENT_ID, (short) 1);
			formatter.addIdWhereField( perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1);		
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			
			// On a match the keys are copied into docStorageObject. When null was passed, a new
			// local object is filled instead, and only the boolean reaches the caller.
			if ( rs.next() ){
				res =  true;
				if (docStorageObject == null )
					docStorageObject = new DocumentStorage();
				 loadKeysData( rs, docStorageObject );
				 docStorageObject.successfulUpdate();
			}
		} catch ( SQLException ex ) {
			LogMgr.getLogger().logp( Level.SEVERE, "FavoriteProjectDB", "findFavorite", statementString, ex );
			throw ex;			
		} catch ( Exception ex ) {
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
	 * Stores a new row whose blob comes from imageFile, with the row ID and keys taken from base.
	 */
	public void insert(AppContext ctx, String Id, DocumentStorage base, File imageFile) throws SQLException, Exception
	{
		insertImage(ctx, TABLENAME, Columns.DOCUMENT_ID, base.getObjectID(), base.getDocID(),  base.getPerspectiveTypeID() , imageFile);
	}
	
	
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		
	}
	
	/**
	 * <p>method Name					: setupViewResultFields</p>
	 * <p>Description					: setupViewResultFields</p>
	 * @param formatter					: SqlSelectFormatter
	 * @param loadBlob					: boolean
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, boolean loadBlob)
	{
		// File_Blob is added only when loadBlob is true, which is how the existence check avoids
		// fetching file data.
		formatter.addResultField("ID");
		formatter.addResultField("Deleted");
		formatter.addResultField("last_modified");
		formatter.addResultField( Columns.DOCUMENT_ID );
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
			
			formatter.addIdField(Columns.PERSPECTIVE_TYPE_ID,  ((DocumentStorage)object).getPerspectiveTypeID());
			formatter.addIdField(Columns.DOCUMENT_ID, ((DocumentStorage)object).getDocID());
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
	
	/**
	 * Soft-deletes one row by ID through the base class.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}
}
