/*
 * Serves cart reads for a caller, clears a caller's default cart items and runs a periodic cart
 * cleanup, each through the cart manager database layer. Every public entry point first checks the
 * identity string, opens a per-call context on the shared _setupUtil, calls CartMgrDB, and
 * releases connections in a finally block, turning failures into WebCenterRemoteException with a
 * tag chosen by exception type. The three query methods return null, not an empty result, when the
 * database call reports false. setupWebCenterContext must run before any getWebCenterContext in a
 * call, and only cleanup switches off auto-commit to run inside an explicit transaction.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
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

@Stateless(mappedName = "webcenter/ejb/CartMgrTM")
@LocalBean()
@Remote(CartMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CartMgrTMBean implements CartMgrTM, Cleanable {
    /**
     * Used only to record a failed rollback during cleanup.
     */
    private static final Logger log = LogMgr.getLogger(CartMgrTMBean.class);

    /**
     * Holds the context and connection between setupWebCenterContext and releaseConnections; the
     * container runs one call at a time on a stateless instance, so calls do not share it
     * concurrently.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected CartMgrDB _cartMgrDB = new CartMgrDB();
    protected CartDB _cartDB = new CartDB();

    /**
     * @throws jakarta.ejb.CreateException
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            // Any setup failure is rethrown as an unchecked EJBException, so the container does
            // not hand out an instance without an environment.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * @see com.dorviza.webcenter.src.root.CartMgrTM#getCartListWithCartItemsForUser(java.lang.String, java.util.Vector)
     */
    public List<Cart> getCartListWithCartItemsForUser(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        // Authentication runs before the try below, so its exceptions reach the caller without
        // being remapped to a tag.
        String userId = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
        // Return value
        List<Cart> cartList = new ArrayList<>();
        boolean retval = false;

        // If opening the context fails, whatever was partly acquired is released before the
        // connection-failure tag is thrown, because the later finally block is never reached.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            // A null list is replaced so setAuthorization has something to append to; a non-null
            // list from the caller gains the extra criterion in place.
            if (filterList == null) {
                filterList = new Vector<Criteria>();
            }
            setAuthorization(userIdentity, filterList);
            // The caller's user id limits the query twice, once as an argument and once through
            // the criterion just appended.
            retval = _cartMgrDB.loadCartListWithCartItemsForUser(_setupUtil.getWebCenterContext(), userId, true, cartList, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (InvalidFilterParameter ex) {
            // Raised by setAuthorization or the loader, and reported to the caller as a permission
            // denial.
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        // A false result gives null; a true result gives the filled list, which may still be
        // empty.
        if (retval) {
            return cartList;
        } else {
            return null;
        }
    }

    // -----------
    // CartMgrTM
    // -----------

    /**
     * @see com.dorviza.webcenter.src.root.CartMgrTM#getCartWithCartItems(java.lang.String, java.lang.String)
     */
    public Cart getCartWithCartItems(String userIdentity, String cartId) throws WebCenterRemoteException {
        // Only the identity format is checked here; the cart is looked up by id alone, with no
        // user id taken from it.
        UserIdUtils.userIdCheck(userIdentity);
        // Return value
        Cart cart = new Cart();
        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            retval = _cartMgrDB.loadCartWithCartItems(_setupUtil.getWebCenterContext(), cartId, cart);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (InvalidFilterParameter ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return cart;
        } else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dorviza.webcenter.src.root.CartMgrTM#getCartWithCartItemsForUserAndCart
     * (java.lang.String, java.lang.String)
     */
    public Cart getCartWithCartItemsForUserAndCart(String userIdentity, String cartName) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        // Resolved outside the try, as in getCartListWithCartItemsForUser, so authentication
        // errors pass through unchanged.
        String userId = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
        // Return value
        Cart cart = new Cart();
        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            retval = _cartMgrDB.loadCartWithCartItemsForUserAndCart(_setupUtil.getWebCenterContext(), userId, cartName, true, cart);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (InvalidFilterParameter ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return cart;
        } else {
            return null;
        }
    }

    /**
     * Appends one restricting Criteria to filterList, so each call grows the list passed in by one
     * element; the catch only rethrows the same exception.
     */
    private void setAuthorization(String userIdentity, Vector<Criteria> filterList) throws InvalidFilterParameter {
        Criteria criteria = new Criteria();

        try {
            // restrict the results to the authenticated user's id
            criteria.setCategory(18);
            criteria.setField(3);
            criteria.setFromValue(AccessControlMgr.getInstance().authenticate(userIdentity).getUserId());
        } catch (InvalidFilterParameter e) {
            throw e;
        }

        // Added last, after the other criteria the caller supplied.
        filterList.addElement(criteria);
    }

    @Override
    public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
        // Set only after the context opens; the catch path throws, so doRollback is always
        // assigned when the second try starts.
        boolean doRollback;
        try {
            _setupUtil.setupWebCenterContext();
            doRollback = false;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            // Switching off auto-commit makes the whole cleanup pass one unit that is either
            // committed or rolled back.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // Static call that shares only the context; the running flag is passed through
            // unchanged.
            CartMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            // A failed rollback is only logged, so the exception thrown in the catch block still
            // reaches the caller and connections are still released.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex) {
                    this.log.logp(Level.SEVERE, "CartMgrTMBean", "cleanup", ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    public void clearUserCartItems(String userIdentity) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            // Authentication sits inside this try, so its failures are caught below and rethrown
            // under the tag for their type, and a WebCenterRemoteException from it falls to
            // UNKNOWN_EXCEPTION.
            _cartMgrDB.clearDefaultUserCartItems(_setupUtil.getWebCenterContext(), AccessControlMgr.getInstance().authenticate(userIdentity).getUserId());
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (InvalidFilterParameter ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    public String getLoggingName() {
        // Name this bean reports through the Cleanable interface.
        return "cart";
    }
}
