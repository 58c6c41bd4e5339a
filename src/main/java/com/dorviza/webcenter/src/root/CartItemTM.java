/*
 * Declares persistence of single cart items: saving one, which returns a CartItem, and looking one
 * up by its own ID, by cart and project ID, or by cart and document version ID. It also declares
 * marking an item as deleted.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface CartItemTM {


    public static final String JNDI_NAME = "webcenter/ejb/CartItemTM";

    public CartItem save(String sessionID, CartItem cartItem) throws WebCenterRemoteException;

    public CartItem findById(String sessionID, String cartItemId) throws WebCenterRemoteException;

    public CartItem findByCartIdAndProjectId(String sessionID, String m_CartID, String real_projectNo) throws WebCenterRemoteException;

    public CartItem findByCartIdAndDocVersionId(String sessionID, String m_CartID, String docVersionID) throws WebCenterRemoteException;

    /**
     * Takes a single ID string.
     */
    public void markAsDeleted(String sessionID, String cartItemsToDeleteID) throws WebCenterRemoteException;
}
