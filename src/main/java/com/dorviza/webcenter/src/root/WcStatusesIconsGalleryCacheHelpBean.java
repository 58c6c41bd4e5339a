/*
 * Keeps one shared millisecond timestamp in a container-managed singleton. The value is set when
 * the container creates the instance and is reset by setNewTimestamp. The class-wide READ lock
 * lets reads run concurrently.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.DependsOn;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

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

	/**
	 * The WRITE lock makes the reset wait for any reads in progress and blocks new reads until the
	 * new value is stored.
	 */
	@Lock(LockType.WRITE)
	public void setNewTimestamp() {
		lastUpdateTimestamp = System.currentTimeMillis();
	}
}
