/*
 * Declares loading and saving of a default setup and of a configuration, plus a license check,
 * each taking the session id first and throwing WebCenterRemoteException on failure. Saving the
 * default setup returns a setup object, while saving the configuration returns nothing.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.chili.ChiliConfig;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.chili.ChiliSetupView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface ChiliMgrTM {

     static final String JNDI_NAME = "webcenter/ejb/ChiliMgrTM";

     public ChiliSetup saveDefaultChiliSetup(String sessionId, ChiliSetup chiliSetup) throws WebCenterRemoteException;

     public void saveChiliConfig(String sessionId, ChiliConfig chiliConfig) throws WebCenterRemoteException;

     public ChiliSetup loadDefaultChiliSetup(String sessionId) throws WebCenterRemoteException;

     public ChiliSetupView loadDefaultChiliSetupView(String sessionId, boolean checkChiliStatus) throws
          WebCenterRemoteException;

     public boolean hasCHILILicense(String sessionId) throws WebCenterRemoteException;
}
