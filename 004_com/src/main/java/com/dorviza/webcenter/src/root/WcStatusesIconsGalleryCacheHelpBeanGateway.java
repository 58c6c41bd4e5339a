package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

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
		return singleton.getLastUpdateTimestamp();
	}
}
