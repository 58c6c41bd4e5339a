/*
 * Declares one check, by identity, that the assets required by the checked modules exist.
 */
package com.dorviza.webcenter.deploy;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface DeploymentConfigurationTM {

	public static final String JNDI_NAME = "DeploymentConfigurationTM";

	public boolean checkRequiredAssets(String identity, Modules checkedModules) throws WebCenterRemoteException;
}
