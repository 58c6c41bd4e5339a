/*
 * Saves, finds and soft-deletes cart items for remote callers, after passing userIdentity to
 * UserIdUtils.userIdCheck. Save and markAsDeleted run their writes as a manual transaction. They
 * switch auto-commit off, perform the _cartItemDB write and commit. On any failure a doRollback
 * flag makes the finally block roll back before connections are released. The two finders fill an
 * empty CartItem from a pair of keys and return null when it stays unloaded. Every exception
 * reaching the callers is a WebCenterRemoteException, tagged by the kind of failure.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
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

@Stateless(mappedName = "webcenter/ejb/CartItemTM")
@LocalBean
@Remote(CartItemTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class CartItemTMBean implements CartItemTM {

	/**
	 * Messages go out through logp with an explicit class and method name; only the exception
	 * message is logged, not its stack trace.
	 */
	private static final Logger log = LogMgr.getLogger(CartItemTMBean.class);
	protected EjbSetup _setupUtil = new EjbSetup();
	protected CartItemDB _cartItemDB = new CartItemDB();

    @PostConstruct
	public void ejbCreate() throws jakarta.ejb.CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	public CartItem save(String userIdentity, CartItem object) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// Set only in the catch blocks, so the finally block rolls back solely when the write path
		// failed.
		boolean doRollback = false;
		// Stays empty for loaded objects, which are updated under their own ID and never use it.
		String id = "";

		try {
			_setupUtil.setupWebCenterContext();
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}
		try {
			// A new cart ID is requested only for objects not yet loaded, before auto-commit is
			// switched off.
			if (!object.isLoaded()) {
				id = _setupUtil.getWebCenterContext().getIdGenerator()
						.getNextCartID(_setupUtil.getWebCenterContext().getSiteID());
			}
			// With auto-commit off, the insert or update takes effect only at the commit below and
			// can be undone by the rollback in finally.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			if (object.isLoaded()) {
				_cartItemDB.update(_setupUtil.getWebCenterContext(), object);
			} else {
				_cartItemDB.insert(_setupUtil.getWebCenterContext(), id, object);
			}
			// The object is marked saved just before commit; if commit throws, the SQLException
			// catch still triggers rollback.
			object.successfulUpdate();
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (java.lang.IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "CartTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "CartTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// Rollback runs before releaseConnections so it acts on the same connection; a failing
			// rollback is only logged, so the exception thrown from the catch block still reaches
			// the caller.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					log.logp(Level.SEVERE, "CartTMBean", "save", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
		return object;
	}

	public CartItem findById(String userIdentity, String objectId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		// Any setup failure here, SQLException included, is reported as UNKNOWN_EXCEPTION rather
		// than a connection failure.
		CartItem object = new CartItem();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}
		try {
			_cartItemDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (java.lang.IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {

			_setupUtil.releaseConnections();
		}
		// Null is returned when load did not mark the object loaded.
		if (object.isLoaded()) {
			return object;
		} else {
			return null;
		}
	}

	public CartItem findByCartIdAndProjectId(String userIdentity, String cartId, String projectId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		CartItem cartItem = new CartItem();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			// The item is looked up by the cart and project IDs together and filled in place; a
			// setup SQLException above maps to CONNECTIONFAILURE_TAG.
			_cartItemDB.findByCartIdAndProjectId(_setupUtil.getWebCenterContext(), cartId, projectId, cartItem);
		} catch (java.lang.IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		if (cartItem.isLoaded()) {
			return cartItem;
		} else {
			return null;
		}
	}

	public CartItem findByCartIdAndDocVersionId(String userIdentity, String cartId, String docVersionId)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		CartItem cartItem = new CartItem();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			// Same lookup pattern as the project variant, keyed by cart ID and document version
			// ID.
			_cartItemDB.findByCartIdAndDocVersionId(_setupUtil.getWebCenterContext(), cartId, docVersionId, cartItem);
		} catch (java.lang.IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		if (cartItem.isLoaded()) {
			return cartItem;
		} else {
			return null;
		}
	}

	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		boolean doRollback = false;

		try {
			_setupUtil.setupWebCenterContext();
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}
		try {
			// Auto-commit is switched off so the delete mark is committed only if markAsDeleted
			// succeeds; otherwise the finally block rolls it back.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			_cartItemDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (java.lang.IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (java.sql.SQLException ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "CartItemTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			log.logp(Level.SEVERE, "CartItemTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());

		} finally {
			// The rollback is attempted only after a caught failure; its own errors are logged and
			// swallowed before connections are released.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					log.logp(Level.SEVERE, "CartItemTMBean", "markAsDeleted", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
	}
}
