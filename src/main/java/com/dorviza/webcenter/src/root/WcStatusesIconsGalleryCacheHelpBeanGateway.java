/*
 * Publishes the singleton's timestamp as a remote, stateless service. Each pooled instance gets
 * the singleton injected and forwards every read to it, so all callers see one shared value.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/WcStatusesIconsGalleryCacheHelp")
@LocalBean
@Remote({ WcStatusesIconsGalleryCacheHelp.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class WcStatusesIconsGalleryCacheHelpBeanGateway implements
		WcStatusesIconsGalleryCacheHelp {

	@EJB
	private WcStatusesIconsGalleryCacheHelpBean singleton;
	
	@Override
	public long getLastUpdateTimestamp() throws WebCenterRemoteException {
		// Delegating keeps a single timestamp for the application rather than one per pooled
		// gateway instance.
		return singleton.getLastUpdateTimestamp();
	}
}
