/*
 * Serves remote requests to list and synchronize the download formats configured for document
 * types, and to clean up old format data. Each user request checks that an identity was given and
 * authorizes the user through EjbSetup. It then opens a WebCenter context, delegates to
 * DownloadFormatMgrDB and maps its exceptions to WebCenterRemoteException tags, releasing the
 * context's connections on every path. The list methods fill a new Vector through the DB helper
 * and return it only when the helper reports success. Synchronization runs in a manually committed
 * transaction that also updates download permissions for all users.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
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
 * Stateless, so its two helper fields are the only instance state and no call relies on an earlier
 * one.
 */
@Stateless(mappedName="webcenter/ejb/DownloadFormatMgrTM")
@LocalBean
@Remote(DownloadFormatMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DownloadFormatMgrTMBean implements DownloadFormatMgrTM,Cleanable {

	/** Container for environment setup methods */
	protected EjbSetup _setupUtil = new EjbSetup();
	/** Performs database interaction */
	protected DownloadFormatMgrDB _listDB = new DownloadFormatMgrDB();


	/**
	 * Set up the bean environment.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		// A setup failure is printed and rethrown as EJBException, so the instance is not used
		// unprepared.
		try {
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex) {
			System.out.println("While creating Bean "+ ex.getMessage());
			throw new EJBException(ex);
		}
	}


	/**
	 * Load download formats from the database.
	 */
	public Vector loadList(String userIdentity,Vector filterList)throws WebCenterRemoteException {
		// Null and empty identities are rejected before any authorization or database work.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}
		Vector list = new Vector();
		boolean retval = false;
		// Authorization is called before setupWebCenterContext, so a rejected user never reaches
		// the context setup.
		_setupUtil.validateUser(userIdentity,(short) 47,(short) 1);
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch(SQLException ex) {
			// Connections are released here because the finally block below is not reached when
			// setup fails.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",ex.getMessage());
		}
		try {
			// The DB helper appends rows to list and returns whether loading succeeded; the filter
			// vector is passed on as given.
			retval = _listDB.loadList(_setupUtil.getWebCenterContext(),list,filterList);
		}
		catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		}
		catch (Exception ex) {
			// All other exceptions, including runtime ones, map to UNKNOWNEXCEPTION_TAG with only
			// their message, so the cause is not forwarded.
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
		// A false result gives null rather than the empty or partial list, so callers must check
		// for null.
		if (retval) return list;
		return null;
	}

	/**
	 * Load download formats from the database by document type.
	 */
	public Vector<DownloadFormat> loadListByDocType(String userIdentity,Vector filterList,String docTypeID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}
		Vector<DownloadFormat> list = new Vector<DownloadFormat>();
		boolean retval = false;
		// Unlike the other methods, this one authenticates the identity through AccessControlMgr
		// and validates the user details against the resulting user ID instead of calling
		// validateUser.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		_setupUtil.validateUserDetails(userIdentity,aco.getUserId());
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch(SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",ex.getMessage());
		}
		try {
			retval = _listDB.loadListByDocType(_setupUtil.getWebCenterContext(),docTypeID,list,filterList);
		}
		catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (retval) return list;
		return null;
	}

	/**
	 * Load enabled download formats from the database by document type.
	 */
	public Vector loadEnabledFormatsByDocType(String userIdentity,Vector filterList,String docTypeID)throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}
		Vector list = new Vector();
		boolean retval = false;
		// Uses the same validateUser check as loadList; otherwise the flow matches
		// loadListByDocType apart from the DB method called.
		_setupUtil.validateUser(userIdentity,(short) 47,(short) 1);
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch(SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",ex.getMessage());
		}
		try {
			retval = _listDB.loadEnabledFormatsByDocType(_setupUtil.getWebCenterContext(),docTypeID,list,filterList);
		}
		catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
		if (retval) return list;
		return null;
	}

	/**
	 * Synchronize the download formats of the given document type in the database.
	 */
	public void synchronize(String userIdentity,String docTypeID,Vector addedList,Vector removedList)throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
		}
		_setupUtil.validateUser(userIdentity,(short) 47,(short) 1);
		// Set in every catch, so the finally rolls back exactly when a step after context setup
		// failed.
		boolean doRollback = false;
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch(SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",ex.getMessage());
		}
		try {
			// Auto-commit is turned off so the format changes and the permission update below are
			// committed or rolled back together.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			_listDB.synchronize(_setupUtil.getWebCenterContext(),docTypeID,addedList,removedList);
        	// Permissions for all users are recomputed after the format lists change and before
        	// commit, inside the same transaction.
        	_setupUtil.updateDownloadPermissionAllUsers(docTypeID);
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
		}
		catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG",ex.getMessage());
		}
		catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE,"DownloadFormatMgrTMBean","synchronize",ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());
		}
		finally{
			// Rollback happens before the connections are released; a rollback failure is only
			// logged, so the original exception still propagates.
			if (doRollback){
				try{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch(Exception ex2){
					LogMgr.getLogger().logp(Level.SEVERE,"DownloadFormatMgrTMBean","synchronize",ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}

		return;
	}
	
	/**
	 * Deletes old format data through the static DB cleanup, passing age and the running flag on
	 * as given. It does no user check, and an SQLException from the cleanup maps to
	 * UNKNOWNEXCEPTION_TAG because there is no separate SQL catch.
	 */
	@Override
	public void cleanup(final int age, final AtomicBoolean running)throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG",ex.getMessage());
		} try {
			DownloadFormatMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Fixed label this bean reports to Cleanable callers.
	 */
	@Override
	public String getLoggingName() {
		return "download formats";
	}
}
