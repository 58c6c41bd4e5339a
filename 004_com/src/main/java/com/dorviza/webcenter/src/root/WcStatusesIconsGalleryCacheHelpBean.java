package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import javax.ejb.DependsOn;
import javax.ejb.LocalBean;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.READ)
public class WcStatusesIconsGalleryCacheHelpBean implements
		WcStatusesIconsGalleryCacheHelp {

	long lastUpdateTimestamp = System.currentTimeMillis();

	@Override
	public long getLastUpdateTimestamp() throws WebCenterRemoteException {
		return lastUpdateTimestamp;
	}

	public void setNewTimestamp() {
		lastUpdateTimestamp = System.currentTimeMillis();
	}
}
