/*
 * Saves, finds and soft-deletes single attribute units for remote callers. Each method sets up a
 * context through _setupUtil, calls one _unitDB operation and releases connections in a finally
 * block. Failures are logged at SEVERE level and rethrown as WebCenterRemoteException with the
 * original exception attached. Save chooses insert or update from the object's loaded flag, and
 * the finder returns null when nothing was loaded.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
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

@Stateless(mappedName = "webcenter/ejb/AttributeUnitTM")
@LocalBean
@Remote(AttributeUnitTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class AttributeUnitTMBean implements AttributeUnitTM {

	protected EjbSetup _setupUtil = new EjbSetup();
	protected AttributeUnitDB _unitDB = new AttributeUnitDB();
	/**
	 * Shared by all instances; each catch block logs under the method's name before rethrowing.
	 */
	private static final Logger _logger = LogMgr.getLogger(AttributeUnitTMBean.class);

    @PostConstruct
	public void ejbCreate() throws jakarta.ejb.CreateException {

		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	@WCRAdmin
	public AttributeUnit save(String userIdentity, AttributeUnit object) throws WebCenterRemoteException {

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			// The whole SQLException is passed on rather than only its message, so the remote
			// exception carries the cause.
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			// A loaded object (one read earlier, e.g. by findByID) is updated; a fresh one gets a
			// new ID and is inserted.
			if (object.isLoaded()) {
				_unitDB.update(_setupUtil.getWebCenterContext(), object);
			} else {
				// The ID is generated per site and only for new objects, so updates keep their
				// existing ID.
				String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextAttributeUnitID(_setupUtil.getWebCenterContext().getSiteID());
				_unitDB.insert(_setupUtil.getWebCenterContext(), id, object);
			}
			// Reached only when update or insert returned without throwing, so the object is
			// marked saved only after the write.
			object.successfulUpdate();
		} catch (java.sql.SQLException ex) {
			_logger.log(Level.SEVERE, "save", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "save", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}

	@WCRUser
	public AttributeUnit findByID(String userIdentity, String objectId) throws WebCenterRemoteException {

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		// An empty object is filled by _unitDB.load; its loaded flag afterwards tells whether
		// anything was found.
		AttributeUnit object = new AttributeUnit();
		try {
			_unitDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "findByID", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "findByID", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// Null, not an exception, signals that no unit was loaded for objectId.
		if (object.isLoaded()) {
			return object;
		} else {
			return null;
		}
	}

	@WCRAdmin
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			// No rows are read back; success is simply the absence of an exception.
			_unitDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
		} catch (java.sql.SQLException ex) {
			_logger.log(Level.SEVERE, "markAsDeleted", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "markAsDeleted", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

		} finally {
			_setupUtil.releaseConnections();
		}
	}
}
