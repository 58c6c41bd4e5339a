/*
 * Declares cart queries that return carts together with their items: a list filtered by a Vector
 * of Criteria, one cart by ID, or one by name. It also declares clearing the session user's cart
 * items.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

public interface CartMgrTM {

    public static final String JNDI_NAME = "webcenter/ejb/CartMgrTM";

    public List<Cart> getCartListWithCartItemsForUser(String sessionID, Vector<Criteria> criteriaVector)throws WebCenterRemoteException;

    public Cart getCartWithCartItems(String sessionID, String cartID)throws WebCenterRemoteException;

    public Cart getCartWithCartItemsForUserAndCart(String sessionID, String cartName)throws WebCenterRemoteException;

    public void clearUserCartItems(String sessionID)  throws WebCenterRemoteException;
}
