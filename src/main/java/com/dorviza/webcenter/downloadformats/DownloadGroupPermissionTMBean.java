/*
 * Stateless EJB that saves, loads and marks as deleted the download permission records of site
 * groups, using bean-managed JDBC transactions. Each public method runs the same steps in order:
 * reject an empty user identity, open the WebCenter context through the shared EjbSetup, check the
 * caller with validateUser, then pass the work to DownloadGroupPermissionDB. Failures become
 * WebCenterRemoteException with a tag code. Writes are committed or rolled back on the context
 * connection, and releaseConnections runs on each exit once context setup has been attempted.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Methods for managing the download category permissions assigned to Site Groups.
 */
@Stateless(mappedName="webcenter/ejb/DownloadGroupPermissionTM")
@LocalBean
@Remote(DownloadGroupPermissionTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DownloadGroupPermissionTMBean implements DownloadGroupPermissionTM
{
	/**
	 * Shared helper that holds the per-call WebCenter context and its connection; every method
	 * that sets it up must release it before returning.
	 */
	protected EjbSetup _setupUtil;	
	/**
	 * Data access object that runs the insert, update, load and delete SQL against the context set
	 * up by _setupUtil.
	 */
	protected DownloadGroupPermissionDB _groupPermDB;

	 /**
	  * Only creates the helpers; the environment is prepared in ejbCreate, and the database
	  * context is set up again in each call.
	  */
	 public DownloadGroupPermissionTMBean() {
			_setupUtil = new EjbSetup();
			_groupPermDB = new DownloadGroupPermissionDB();
	} 

	
	
	/**
	 * A setup failure is printed and rethrown, so the bean instance is not handed out for calls.
	 */
	@PostConstruct
	public void ejbCreate()
		throws CreateException 
	{
		try {
			_setupUtil.setupEnvironment();
		} catch( Exception ex ) {
                    System.out.println("While creating Bean "+ex.getMessage());
                    throw new EJBException(ex);
		}
	}

	
	/**
	 * Insert or update a permission record.
	 * @param userIdentity identity of the user invoking the method
	 * @param object record to save
	 * @return the saved record
	 * @throws com.valvonex.wc.ejb.WebCenterRemoteException if there is an error
	 */
	public DownloadGroupPermission save(String userIdentity, DownloadGroupPermission object)
		throws WebCenterRemoteException	
	{
		// Checked before any context is opened, so this early exit has no connection to release.
		if( null == userIdentity || 0 == userIdentity.length() ) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}

		try {
			// Opens the context whose connection all later steps share; if setup fails, whatever
			// was opened is released before the error is reported with CONNECTIONFAILURE_TAG.
			_setupUtil.setupWebCenterContext();
		} catch( SQLException ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage() );
		}

		try {
			// The rights check uses second code 3 for an existing, loaded record and 2 for a new
			// one; a failed check releases the context and rethrows the exception unchanged.
			if (object.isLoaded()){
				_setupUtil.validateUser(userIdentity,(short) 46,(short) 3);
			} else {
				_setupUtil.validateUser(userIdentity,(short) 46,(short) 2);
			}
		} catch( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();
			throw ex;
		}	
			
		boolean doRollback = false;
		try {
			
			// The ID stays empty for an update; only a new record gets an ID, generated for the
			// current site ID before autocommit is switched off.
			String id="";
			if(!object.isLoaded()) {
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDownloadGroupPermissionID(_setupUtil.getWebCenterContext().getSiteID());
			}
			// With autocommit off, the insert or update takes effect only at commit and can be
			// undone by the rollback in the finally block.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			if(object.isLoaded()) {
				_groupPermDB.update( _setupUtil.getWebCenterContext(), object );
			} else {
				_groupPermDB.insert( _setupUtil.getWebCenterContext(),id,object );
			}
			// The object is told of the successful write before the commit, and this same object
			// is what the method returns.
			object.successfulUpdate();
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch( IllegalArgumentException ex ) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE,"DownloadGroupPermissionTMBean","save",ex.getMessage());
			throw new WebCenterRemoteException( "ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage() );
		} catch( SQLException ex ) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE,"DownloadGroupPermissionTMBean","save",ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());			
		} finally {
			// doRollback is set only in the catch blocks, so a successful commit skips the
			// rollback. A rollback failure is logged and not rethrown, so the caller still gets
			// the original mapped error.
			if( doRollback ) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch( Exception ex2 ) {
					LogMgr.getLogger().logp(Level.SEVERE,"DownloadGroupPermissionTMBean","save",ex2.getMessage());
				}
			}
			// Runs after both success and failure of the write step, so the connection is never
			// kept past the call.
			_setupUtil.releaseConnections();
		}
		return object;
	}	

	
	/**
	 * Load a record by ID
	 * Returns null if the record could not be found.
	 * @param userIdentity identity of the user invoking the method
	 * @param objectId ID of the category permission to load
	 * @return the new database object returned by the query
	 * @throws com.valvonex.wc.ejb.WebCenterRemoteException if there is an error
	 */
	public DownloadGroupPermission findById(String userIdentity,String objectId)
		throws WebCenterRemoteException
	{
		if( null == userIdentity || 0 == userIdentity.length() ) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}

		// An empty object is filled by load. If no row matches, it stays unloaded, and the method
		// returns null instead of throwing.
		DownloadGroupPermission object = new DownloadGroupPermission();

		try {
			_setupUtil.setupWebCenterContext();
		} catch( SQLException ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage() );
		}

		try {
			// Uses the same first code (46) as save and markAsDeleted, with second code 1.
			_setupUtil.validateUser(userIdentity,(short) 46,(short) 1);
		} catch( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();
			throw ex;
		}	

		// A read needs no transaction, so autocommit is left alone and no rollback is done; the
		// finally block releases the connection whether load succeeds or throws.
		try {
			_groupPermDB.load( _setupUtil.getWebCenterContext(),objectId,object );	
		} catch ( IllegalArgumentException ex ) {
			throw new WebCenterRemoteException( "ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage() );
		} catch( SQLException ex ) {
			throw new WebCenterRemoteException( "UNKNOWNSQLEXCEPTION_TAG", ex.getMessage() );
		} catch (Exception ex) {
			throw new WebCenterRemoteException( "UNKNOWNEXCEPTION_TAG", ex.getMessage() );			
		} finally {
			_setupUtil.releaseConnections();
		}

		if( object.isLoaded() ) {
			return object;
		} else {
			return null;
		}
	}

	
	/**
	 * Mark a record for deletion
	 * @param userIdentity identity of the user invoking the method
	 * @param objectId id of category permission to delete
	 * @throws com.valvonex.wc.ejb.WebCenterRemoteException if there is an error
	 */
	public void markAsDeleted(String userIdentity, String objectId)
		throws WebCenterRemoteException		
	{
		if( null == userIdentity || 0 == userIdentity.length() ) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
		} catch( SQLException ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage() );
		}

				
		boolean doRollback = false;
		try {
			// Deleting uses second code 4; a failed check releases the context and rethrows.
			_setupUtil.validateUser(userIdentity,(short) 46,(short) 4);
		} catch( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();
			throw ex;
		}	

		try {
			// The delete runs in its own transaction, so any failure caught below can be rolled
			// back before the connection is released.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			_groupPermDB.markAsDeleted( _setupUtil.getWebCenterContext(),objectId );
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch( IllegalArgumentException ex ) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE,"DownloadGroupPermissionTMBean","markAsDeleted",ex.getMessage());
			throw new WebCenterRemoteException( "ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage() );
		} catch( SQLForeignKeyException ex ) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE,"DownloadGroupPermissionTMBean","markAsDeleted",ex.getMessage());
			throw new InUseException("CATEGORYINUSE_TAG",ex.getMessage());
		} catch( SQLException ex ) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE,"DownloadGroupPermissionTMBean","markAsDeleted",ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE,"DownloadGroupPermissionTMBean","markAsDeleted",ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());			
		} finally {
			if( doRollback ) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch( Exception ex2 ) {
					LogMgr.getLogger().logp(Level.SEVERE,"DownloadFormatTMBean","markAsDeleted",ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
	}
	
	
}
