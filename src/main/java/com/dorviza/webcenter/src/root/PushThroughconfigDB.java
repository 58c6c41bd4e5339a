/*
 * Maps push-through folder configurations to rows of the Push_Through_Folders table. loadData
 * copies a result row into a PushThroughconfig and setupData writes its fields back through an
 * update formatter, while load, insert, update, markAsDeleted, destroy and cleanup pass the table
 * name to inherited BaseObjectDB or BaseMgr logic. loadList and findByName build their own SELECT
 * with the context's SqlSelectFormatter, add a Deleted = false filter, and run it on the context
 * connection. insert and update flush ConnectionWorkflowCache after writing, and
 * countWorkflowTunnels counts tunnelled entries using loadList.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.cache.ConnectionWorkflowCache;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushThroughconfigDB extends BaseObjectDB implements IDestroy
{
	public static final String TABLENAME = "Push_Through_Folders";
	private static final Logger _logger = LogMgr.getLogger( PushThroughconfigDB.class );

	/**
	 * Column names shared by loadData, setupData and both query builders, so renaming a constant
	 * changes the column used by all of them.
	 */
	public class Columns
	{
		public static final String NAME = "Name";
		public static final String DESTINATION_UNC = "DestinationUNC";
		public static final String RENAMETODOCNAME = "RenameTo";
		public static final String FOLDERTYPE = "Type";
		public static final String ACTIVE = "Active";
		public static final String STATUS = "Status";
		public static final String WORKFLOW_CONNECTION = "Workflow_Connection";
		public static final String SYNCHRONIZATION_TYPE = "Synchronization_Type";
		public static final String DOC_ARCHIVE_LOCATIONUNC = "Doc_Archive_LocationUNC";
	}

	/**
	 * Reads the inherited columns first through the base loadData. The folder-specific columns are
	 * filled and the loaded flag set only when that step succeeds; otherwise false is returned and
	 * the object is left as the base left it.
	 */
	protected boolean loadData( ResultSet rs, BaseObject object ) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData( rs, object );
		if ( retval )
		{
			try
			{
				( (PushThroughconfig) object ).setName( JdbcUtility.getString( rs, Columns.NAME ) );
				( (PushThroughconfig) object ).setDestinationUNC( JdbcUtility.getString( rs, Columns.DESTINATION_UNC ) );
				( (PushThroughconfig) object ).setRenameTo( JdbcUtility.getString( rs, Columns.RENAMETODOCNAME ) );
				( (PushThroughconfig) object ).setType( (short) JdbcUtility.getInt( rs, Columns.FOLDERTYPE ) );
				( (PushThroughconfig) object ).setActive( (short) JdbcUtility.getInt( rs, Columns.ACTIVE ) );
				( (PushThroughconfig) object ).setStatus( (short) JdbcUtility.getInt( rs, Columns.STATUS ) );
				( (PushThroughconfig) object ).setWorkflowConnection( JdbcUtility.getBoolean(rs, Columns.WORKFLOW_CONNECTION ) );
				( (PushThroughconfig) object ).setSyncType( (short) JdbcUtility.getInt( rs, Columns.SYNCHRONIZATION_TYPE ) );
				( (PushThroughconfig) object ).setDocArchiveUNC(JdbcUtility.getString( rs, Columns.DOC_ARCHIVE_LOCATIONUNC ) );
				( (PushThroughconfig) object ).setLoaded( true );
				retval = true;
			} catch ( SQLException ex )
			{
				_logger.log( Level.SEVERE, "loadData failed", ex );
				// Errors are logged here and rethrown, so callers still see the failure.
				throw ex;
			} catch ( RuntimeException ex )
			{
				_logger.log( Level.SEVERE, "loadData failed", ex );
				throw ex;
			}
		}
		return retval;
	}

	public void markAsDeleted( AppContext ctx, String Id ) throws SQLException, Exception
	{
		markAsDeleted( ctx, Id, TABLENAME, Columns.NAME, false );
	}

	public boolean load( AppContext ctx, String Id, BaseObject base ) throws SQLException, Exception
	{
		return super.load( ctx, TABLENAME, Id, base );
	}

	/**
	 * Replaces the contents of the caller's vector with matching non-deleted rows. It returns
	 * normally only with true, because every caught exception is rethrown.
	 */
	public boolean loadList( AppContext ctx, Vector pushThroughFolderList, boolean loadWorkflow ) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		PushThroughconfigDB pushThroughFolderDB = null;
		PushThroughconfig folder = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter comes from the shared context and may still hold fields from an
			// earlier query, so it is cleared first.
			formatter.clear();
			formatter.setView( TABLENAME );
			pushThroughFolderDB = new PushThroughconfigDB();
			pushThroughFolderDB.setupResultFields( formatter );

			formatter.addBooleanWhereField( false, "Deleted" );
			// With loadWorkflow true, only rows whose Workflow_Connection is 1 are selected; with
			// false, only rows where it is 0.
			int workflowValue = loadWorkflow ? 1 : 0;
			formatter.addIntWhereField( workflowValue, Columns.WORKFLOW_CONNECTION, (short) 1, (short) -1 );
			
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
						
			folder = null;
			//empty result-list
			pushThroughFolderList.removeAllElements();
			
			while ( rs.next() )
			{
				folder = new PushThroughconfig();
				// Rows that loadData rejects are skipped rather than added half-filled.
				if ( true == pushThroughFolderDB.loadData( rs, folder ) )
					pushThroughFolderList.addElement( folder );
			}
			retval = true;
		} catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		} catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		} 
		finally
		{
			// Close failures are ignored so they cannot replace the exception or result already on
			// its way out.
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			} 
			catch ( SQLException e )
			{
			}
		}
		return retval;
	}

	public void update( AppContext ctx, BaseObject base ) throws SQLException, Exception
	{
		super.update( ctx, TABLENAME, base );
		// The cache is flushed only after a successful write; if super.update throws, this line is
		// never reached.
		ConnectionWorkflowCache.flushCache();
	}

	public void insert( AppContext ctx, String Id, BaseObject base ) throws SQLException, Exception, NameConflictException
	{
		super.insert( ctx, TABLENAME, Id, base );
		ConnectionWorkflowCache.flushCache();
	}

	protected void setupResultFields( SqlSelectFormatter formatter )
	{

	}

	/**
	 * Writes the Deleted flag plus every column that loadData reads, so a new column must be added
	 * in both places.
	 */
	protected void setupData( SqlUpdateFormatter formatter, BaseObject object )
	{
		formatter.addBooleanField( "Deleted", object.isDeleted() );
		formatter.addStringField( Columns.NAME, ( (PushThroughconfig) object ).getName(), false );
		formatter.addStringField( Columns.DESTINATION_UNC, ( (PushThroughconfig) object ).getDestinationUNC(), false );
		formatter.addStringField( Columns.RENAMETODOCNAME, ( (PushThroughconfig) object ).getRenameTo(), false );
		formatter.addShortField( Columns.FOLDERTYPE, ( (PushThroughconfig) object ).getType() );
		formatter.addShortField( Columns.ACTIVE, ( (PushThroughconfig) object ).getActive() );
		formatter.addShortField( Columns.STATUS, ( (PushThroughconfig) object ).getStatus() );
		formatter.addBooleanField( Columns.WORKFLOW_CONNECTION , ((PushThroughconfig) object ).isWorkflowConnection() );
		formatter.addShortField( Columns.SYNCHRONIZATION_TYPE, ((PushThroughconfig) object ).getSyncType() );
		formatter.addStringField( Columns.DOC_ARCHIVE_LOCATIONUNC, ( (PushThroughconfig) object ).getDocArchiveUNC(), false );
	}

	protected void saveSubitems( AppContext ctx, BaseObject object ) throws SQLException, Exception
	{

	}

	public static void cleanup( AppContext ctx, int age, AtomicBoolean running ) throws SQLException, Exception
	{
		// A fresh instance is handed to BaseMgr.cleanup; age and running are passed on unchanged.
		BaseMgr.cleanup( ctx, age, running, TABLENAME, new PushThroughconfigDB() );
	}
	
	/**
	 * A SQLException is logged and then rethrown. Other exceptions still propagate to the caller.
	 */
	public void destroy( AppContext ctx, String Id ) throws SQLException, Exception
	{
		try
		{									
			destroy( ctx, Id, TABLENAME );			
		}		
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "Destruction failed", ex );
			throw ex;
		}	
	}	
	
	/**
	 * Gets number of WorkflowConnections which published through tunnel
	 * @param ctx
	 * @return number of WorkflowConnections, -1 if error occurred
	 */
	public static int countWorkflowTunnels( AppContext ctx )
	{
		// Returns -1 on any exception, so callers can tell an error from a real count of zero. For
		// example, three workflow folders of which two report isTunnel() give 2.
		int numWorkflowConnectionsOverTunnel = 0;
		
		try
		{
			PushThroughconfigDB pushThroughFolderDB = new PushThroughconfigDB();
			Vector<PushThroughconfig> list = new Vector<PushThroughconfig>();
			// Passing true restricts the list to rows whose Workflow_Connection is 1.
			pushThroughFolderDB.loadList( ctx, list, true );
			
			for( PushThroughconfig workflowCon : list )
				if( workflowCon.isTunnel() )
					numWorkflowConnectionsOverTunnel++;
		}
		catch ( Exception e ) 
		{
			_logger.log( Level.SEVERE, e.getMessage(), e );
			numWorkflowConnectionsOverTunnel = -1;
		}
		
		return numWorkflowConnectionsOverTunnel;
	}
	
	/**
	 * Returns the first non-deleted row whose name matches, or null when none does; any further
	 * matches are ignored.
	 */
	public PushThroughconfig findByName ( AppContext ctx, String name ) throws SQLException
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		PushThroughconfig pushThroughconfig;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( TABLENAME );
			formatter.addStringWhereField( name, Columns.NAME, (short) 1, (short) 4 );
			// The Deleted filter means a name used only by deleted rows returns null.
			formatter.addBooleanWhereField( false, "Deleted" );
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			if ( rs.next() )
			{
				pushThroughconfig = new PushThroughconfig();
				// Unlike in loadList, the return value of loadData is ignored here, so the object
				// is returned even if the base load reported false.
				loadData( rs, pushThroughconfig );
				// successfulUpdate is called after loading, before the object is handed back to
				// the caller.
				pushThroughconfig.successfulUpdate();
				return pushThroughconfig;
			}
			else
				return null;
		} 
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, ex.getMessage(), ex );
			throw ex;
		} 
		catch ( RuntimeException ex )
		{
			// Checked exceptions other than SQLException cannot reach here, because the method
			// declares only SQLException.
			_logger.log( Level.SEVERE, ex.getMessage(), ex );
			throw ex;
		} 
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException e )
			{
			}
		}		
	}
}
