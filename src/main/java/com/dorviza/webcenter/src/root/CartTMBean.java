/*
 * Saves, finds and deletes single carts through CartDB, one call per connection opened and
 * released on the shared _setupUtil. save decides between insert and update from the cart's loaded
 * flag, creating a new cart id from the site only for inserts, and returns the same object it was
 * given. The two finders fill a new Cart and return null when nothing was loaded. save and
 * markAsDeleted switch off auto-commit, commit on success and roll back on any failure before the
 * connection is released.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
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

@Stateless(mappedName = "webcenter/ejb/CartTM")
@LocalBean()
@Remote(CartTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CartTMBean implements CartTM {
    /**
     * Records SQL and unexpected failures, plus failed rollbacks, in save and markAsDeleted only.
     */
    private static final Logger log = LogMgr.getLogger(CartTMBean.class);
    // This SetupUtility will setup the environment & the context for usage
    protected EjbSetup _setupUtil = new EjbSetup();
    protected CartDB _cartDB = new CartDB();

    /**
     * @throws jakarta.ejb.CreateException
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            // A failure here becomes an unchecked EJBException, so the instance is not put into
            // service.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    // ---------
    // CartTM
    // ---------
    public Cart save(String userIdentity, Cart object) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        boolean doRollback;

        // A WebCenterRemoteException from setup is passed on as is; any other failure becomes
        // UNKNOWN_EXCEPTION, not the connection-failure tag used by CartMgrTMBean.
        try {
            _setupUtil.setupWebCenterContext();
            doRollback = false;
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
        }
        try {
            // Stays empty for carts already loaded, since update does not take an id.
            String id = "";
            if (!object.isLoaded()) {
                // The new id is drawn from the site's generator before auto-commit is switched
                // off, so it is not part of the rolled-back work.
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextCartID(_setupUtil.getWebCenterContext().getSiteID());
            }
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The loaded flag selects the write: true means the cart already exists and is
            // updated, false means it is inserted under the new id.
            if (object.isLoaded()) {
                _cartDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
                _cartDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            // Called after the write succeeds and before the commit.
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            this.log.logp(Level.SEVERE, "CartTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            this.log.logp(Level.SEVERE, "CartTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            // Rollback runs only when a catch block set the flag; its own failure is logged so the
            // original exception still propagates.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex) {
                    this.log.logp(Level.SEVERE, "CartTMBean", "save", ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        // Returns the caller's own Cart instance, in the state left by successfulUpdate.
        return object;
    }

    public Cart findById(String userIdentity, String objectId) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        // Filled in place by load; its loaded flag decides the result.
        Cart object = new Cart();

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
        }
        try {
            _cartDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        // An id with no matching cart gives null rather than an empty Cart.
        if (object.isLoaded()) {
            return object;
        } else {
            return null;
        }
    }

    public Cart findCartByNameForUser(String userIdentity, String cartName) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Cart object = new Cart();

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
        }
        try {
            // Authentication inside the try means its failures are mapped to tags by type below.
            String userID = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
            // The cart is looked up by name within the resolved user's carts.
            _cartDB.findCartByNameForUser(_setupUtil.getWebCenterContext(), cartName, userID, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            // Null when no cart of that name was found for the user.
            return object;
        } else {
            return null;
        }
    }

    public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        boolean doRollback;

        try {
            _setupUtil.setupWebCenterContext();
            doRollback = false;
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
        }
        try {
            // Auto-commit off so the delete is committed only after markAsDeleted returns without
            // error.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The cart is chosen by id alone; the identity is only checked for format above.
            _cartDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            this.log.logp(Level.SEVERE, "CartTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            this.log.logp(Level.SEVERE, "CartTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex) {
                    this.log.logp(Level.SEVERE, "CartTMBean", "markAsDeleted", ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }
}
