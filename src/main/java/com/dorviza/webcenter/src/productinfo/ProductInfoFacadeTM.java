/*
 * Declares a single call returning product information as an IProductInfoTO; it can throw
 * NamingException as well as WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.productinfo;

import com.dorviza.webcenter.productinfo.IProductInfoTO;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import javax.naming.NamingException;

public interface ProductInfoFacadeTM {
    public static final String JNDI_NAME = "webcenter/ejb/ProductInfoFacadeTM";

    public IProductInfoTO getProductInfo() throws WebCenterRemoteException, NamingException;
}
