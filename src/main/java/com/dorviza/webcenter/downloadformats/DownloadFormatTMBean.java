/*
 * Stateless EJB that saves, looks up, soft-deletes and enables or disables download formats for a
 * user identity, passing the SQL work to DownloadFormatMgrDB. Each public method uses the shared
 * _setupUtil in the same order: it sets up the web center context, checks the user's rights where
 * the method requires it, does the database work, then releases the connections. The writing
 * methods turn off auto-commit, commit after their last step, and roll back when a catch block has
 * set doRollback. Updates, status changes and deletions (when the deleted format can still be
 * reloaded) also refresh every user's download permissions for the affected document type, in the
 * same transaction.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * With bean-managed transactions the container starts none, so each writing method commits and
 * rolls back directly on the JDBC connection taken from the web center context.
 */
@Stateless(mappedName = "webcenter/ejb/DownloadFormatTM")
@LocalBean
@Remote(DownloadFormatTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DownloadFormatTMBean implements DownloadFormatTM {
	public static final Logger logger = LogMgr.getLogger(DownloadFormatTMBean.class);
	/**
	 * Holds the current call's web center context and connection: each public method calls
	 * setupWebCenterContext on it before use and releaseConnections afterwards. Keeping it per
	 * instance relies on the container never running two calls on the same stateless instance at
	 * once.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * Receives the web center context as an argument on each call instead of keeping one itself.
	 */
	protected DownloadFormatMgrDB _formatDB = new DownloadFormatMgrDB();

	
    /**
     * A setup failure is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
    try {
        _setupUtil.setupEnvironment();
    }
    catch (Exception ex) {
        System.out.println("While creating Bean " + ex.getMessage());
        throw new EJBException(ex);
        }      
    }

	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.dorviza.webcenter.downloadformats.DownloadFormatTM#save(java.lang.String,
	 * com.dorviza.webcenter.downloadformats.DownloadFormat)
	 * @throws WebCenterRemoteException 
	 */
	public DownloadFormat save(String userIdentity, DownloadFormat object) throws WebCenterRemoteException { 
		// Null or empty identities are rejected before any connection is opened, so this path has
		// nothing to release.
		if (null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");

		
		try {
			// If the context cannot be set up, connections are released before the SQLException is
			// reported with the connection-failure tag.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		
		// verify permissions for this user (write for existing formats, add for new ones)
		try {
			if (object.isLoaded()) {
				_setupUtil.validateUser(userIdentity, (short) 47, (short) 3);
			} else {
				_setupUtil.validateUser(userIdentity, (short) 47, (short) 2);
			}
		} catch (WebCenterRemoteException ex) {
			// A failed permission check still releases the context's connections, then rethrows
			// the original exception unchanged.
			_setupUtil.releaseConnections();
			throw ex;
		}
		
		boolean doRollback = false;
		try {
			// Updates leave this empty. Only a new format gets a fresh ID from the site's
			// generator, and it is drawn before auto-commit is turned off.
			String id = "";
			if (!object.isLoaded()) {
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDownloadFormatID(_setupUtil.getWebCenterContext().getSiteID());
			}
			// From here on, every statement belongs to one transaction, which ends with the commit
			// below or the rollback in finally.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			if (object.isLoaded()) {
				_formatDB.update(_setupUtil.getWebCenterContext(), object);
				
				// the doctype of the format may have changed, so refresh the download permissions for all users
				_setupUtil.updateDownloadPermissionAllUsers(object.getDocTypeID());
			} else {
				_formatDB.insert(_setupUtil.getWebCenterContext(), id, object);
			}
			// The object is marked as persisted before the commit, and this same instance is what
			// the method returns.
			object.successfulUpdate();
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		catch (Exception ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
		finally {
			// Rollback runs only when a catch block flagged it. A failed rollback is logged and
			// swallowed, so the original exception still propagates and the connections are still
			// released.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					logger.log(Level.SEVERE, ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
		return object;

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dorviza.webcenter.downloadformats.DownloadFormatTM#findById(java.lang.
	 * String, java.lang.String)
	 * @throws WebCenterRemoteException 
	 */
	public DownloadFormat findById(String userIdentity, String objectId) throws WebCenterRemoteException {
		// The identity check is handed to UserIdUtils, and unlike save no validateUser call
		// follows.
		UserIdUtils.userIdCheck(userIdentity);
		
		// This empty holder is filled by load; whether a row was found is read back later from
		// isLoaded.
		DownloadFormat object = new DownloadFormat();
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		
		
		try {
			// This is a read with auto-commit left alone, so the catch blocks only translate
			// exceptions and there is nothing to roll back.
			_formatDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		}
		catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
		// If load did not mark the object as loaded, the caller gets null rather than the empty
		// holder.
		if (object.isLoaded()) {
			return object;
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dorviza.webcenter.downloadformats.DownloadFormatTM#findByDocumentTypeIdAndFormatName(java.lang.String,
	 * java.lang.String, java.lang.String, boolean)
	 * @throws WebCenterRemoteException 
	 */
	public DownloadFormat findByDocumentTypeIdAndFormatName(String userIdentity, String documentTypeID, String formatName, boolean isShortName) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		
		// checkForValue guards both lookup keys before a connection is opened, and each message
		// names the key that failed.
		if (!StringUtils.checkForValue(documentTypeID)) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid Document Type ID parameter");
		if (!StringUtils.checkForValue(formatName)) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid Format Name parameter");
		
		// This initial object is replaced by findFormat's result, so the method returns exactly
		// what findFormat returns.
		DownloadFormat object = new DownloadFormat();
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		
		
		try {
			object = _formatDB.findFormat(_setupUtil.getWebCenterContext(), documentTypeID, formatName, isShortName, true);
		}
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
		
		return object;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dorviza.webcenter.downloadformats.DownloadFormatTM#markAsDeleted(java.lang.
	 * String, java.lang.String)
	 * @throws WebCenterRemoteException 
	 */
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		
		// verify permissions for this user
		try {
			// Deletion is checked with 4 as the second code, which differs from the codes save and
			// changeStatus pass.
			_setupUtil.validateUser(userIdentity, (short) 47, (short) 4);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}
		

		boolean doRollback = false;
		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			// The row is marked deleted through the manager, then reloaded through
			// DownloadFormatDB to learn its document type.
			_formatDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
			
			DownloadFormat format = new DownloadFormat(); 
			DownloadFormatDB formatDB = new DownloadFormatDB();
			
			// load returns whether the row was read. Permissions are refreshed only in that case;
			// otherwise the refresh is skipped and the deletion still commits.
			if (formatDB.load(_setupUtil.getWebCenterContext(), objectId, format)) {
				_setupUtil.updateDownloadPermissionAllUsers(format.getDocTypeID());
			}
			
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex.getMessage());
		}
		catch (SQLForeignKeyException ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
		}
		catch (SQLException ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		catch (Exception ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
		finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "markAsDeleted", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorviza.webcenter.downloadformats.DownloadFormatTM#changeStatus(java.lang.String, java.util.Vector)
	 */
	public void changeStatus(String userIdentity, Vector objectList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		
		// verify permissions for this user
		try {
			// Status changes pass the same codes as an update of an existing format in save.
			_setupUtil.validateUser(userIdentity, (short) 47, (short) 3);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}
		

		boolean doRollback = false;
		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			// The document type is taken from the first element only. With a null or empty list no
			// row changes, and null is passed to the permission refresh.
			String docTypeID = null;
			
			if (objectList != null && objectList.size() > 0) {
				for (int i = 0; i < objectList.size(); i++) {
					// Every element must be a DownloadFormat. Any other type throws
					// ClassCastException, which the generic handler maps to the unknown-exception
					// tag, and every change made so far in the loop is rolled back.
					DownloadFormat object = (DownloadFormat) objectList.elementAt(i);
					// Only the enabled and caching flags are written, keyed by object ID; the
					// element's other fields are not passed.
					_formatDB.changeStatus(_setupUtil.getWebCenterContext(), object.getObjectID(), object.isEnabled(), object.isCachingEnabled());
					
					// set doctype id, all format should be of same doc type so just read from first format
					if (i == 0) {
						docTypeID = object.getDocTypeID();
					}
				}		
			}
			
			// This runs once after the loop for a single document type, inside the same
			// transaction as the status changes.
			_setupUtil.updateDownloadPermissionAllUsers(docTypeID);
			
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex.getMessage());
		}
		catch (SQLForeignKeyException ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
		}
		catch (SQLException ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		catch (Exception ex) {
			doRollback = true;
			logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
		finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					logger.log(Level.SEVERE, ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();;
		}
	}

}
