/*
 * Declares one call that lists the available Conversion entries; unlike most of these interfaces,
 * it takes no session id.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface ConversionManagerTM {
	
	static final String JNDI_NAME = "webcenter/ejb/ConversionManagerTM";
	
	@SuppressWarnings("unchecked")
	public Vector<Conversion> getConversions() throws WebCenterRemoteException;

}
