/*
 * Remote contract with one call returning a long timestamp, plus a constant path string naming it.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface WcStatusesIconsGalleryCacheHelp {
	final static String JNDI_NAME = "webcenter/ejb/WcStatusesIconsGalleryCacheHelp";
	
	public long getLastUpdateTimestamp() throws WebCenterRemoteException;

}
