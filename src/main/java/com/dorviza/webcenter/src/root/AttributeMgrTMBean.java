package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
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
 * EJB implementation for the list of attributes.
 */
@Stateless(mappedName = "webcenter/ejb/AttributeMgrTM")
@LocalBean
@Remote(AttributeMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AttributeMgrTMBean implements AttributeMgrTM, Cleanable {

	/** EJB set-up utility. */
	protected EjbSetup _setupUtil = new EjbSetup();

	/** DB utility for the list of attributes. */
	protected AttributeListDB _listDB = new AttributeListDB();

	private static final Logger _logger = LogMgr.getLogger(AttributeMgrTMBean.class);

	/**
	 * Setup the environment.
	 * 
	 * @throws CreateException
	 *             is there is a problem to create the object
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Return the list of attributes.
	 * 
	 * @param userIdentity
	 *            identity of the Usep
	 * @param filterList
	 *            list of criteria to apply or <code>null</code> if no criteria
	 * @return list of attributes
	 * @remark this call is equivalent to call loadList(userIdentity,
	 *         filterList, true)
	 * @throws WebCenterRemoteException
	 *             Exception thrown if an error occurs during the execution
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Vector<Attribute> loadList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
		// The two-argument form always fills the document reference.
		return (this.loadList(userIdentity, filterList, true));
	}

	/**
	 * Return the list of attributes.
	 * 
	 * @param userIdentity
	 *            identity of the Usep
	 * @param filterList
	 *            list of criteria to apply or <code>null</code> if no criteria
	 * @param includeDocRef
	 *            <code>true</code> if the document reference must be filled
	 * @return list of attributes
	 * @throws WebCenterRemoteException
	 *             Exception thrown if an error occurs during the execution
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Vector<Attribute> loadList(String userIdentity, Vector<Criteria> filterList, boolean includeDocRef)
			throws WebCenterRemoteException {

		// The identity is checked before any connection is opened.
		UserIdUtils.userIdCheck(userIdentity);

		Vector<Attribute> list = new Vector<Attribute>();
		boolean retval = false;

		// This block is outside the finally below, so connections are released here before
		// throwing.
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			retval = _listDB.loadList(_setupUtil.getWebCenterContext(), list, filterList, includeDocRef);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		// A false result from the DB layer gives null, not an empty list, so callers must tell the
		// two apart.
		if (retval) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * cleanup the attribute list.
	 * 
	 * @param age
	 *            age threshold for cleanup
	 * @param running
	 *            status of the cleanup
	 * @throws WebCenterRemoteException
	 *             Exception thrown when an error occurs during the execution
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
		boolean doRollback;
		try {
			_setupUtil.setupWebCenterContext();
			doRollback = false;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		// Auto-commit is switched off so the whole cleanup commits once, only after it finishes
		// without error.
		try {
			(_setupUtil.getWebCenterContext()).getConnection().setAutoCommit(false);
			_listDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			(_setupUtil.getWebCenterContext()).getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Any failure rolls back before connections are released. A failing rollback is only
			// logged, so the original exception still reaches the caller.
			if (doRollback) {
				try {
					(_setupUtil.getWebCenterContext()).getConnection().rollback();
				} catch (Exception ex2) {
					_logger.log(Level.SEVERE, "cleanup", ex2);
				}
			}

			_setupUtil.releaseConnections();
		}
	}

	// ======================================================================
	/**
	 * Get attributes changed since specified time
	 * 
	 * @param userIdentity
	 *            identity of the Usep
	 * @param modifiedSince
	 *            time to check
	 * @return list of changed attributes
	 * @throws WebCenterRemoteException
	 *             Exception thrown if an error occurs during execution
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Vector<Attribute> loadListModifiedSince(String userIdentity, long modifiedSince)
			throws WebCenterRemoteException {

		// A null or empty identity is rejected before any connection is opened.
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		Vector<Attribute> list = new Vector<Attribute>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			// The vector returned is whatever the DB layer gives, replacing the empty one created
			// above.
			list = _listDB.loadListModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return (list);
	}

	@Override
	public String getLoggingName() {
		return "attribute";
	}

}
