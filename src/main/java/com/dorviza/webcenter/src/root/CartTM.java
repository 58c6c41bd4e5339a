/*
 * Declares single-cart persistence: saving one, which returns a Cart, looking one up by ID or by
 * name, and marking it as deleted. Each call takes a session ID and can throw
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface CartTM {

    public static final String JNDI_NAME = "webcenter/ejb/CartTM";

    public Cart save(String sessionID, Cart aCart)throws WebCenterRemoteException;

    public Cart findById(String sessionID, String cartId)throws WebCenterRemoteException;

    public Cart findCartByNameForUser(String sessionID, String cartName)throws WebCenterRemoteException;

    public void markAsDeleted(String sessionID, String cartId)throws WebCenterRemoteException;

}
