/*
 * Declares one remote call that removes an icon, by id and name, from the file store and returns a
 * boolean.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface StatusIconFromGalleryRemoverTM {
    String JNDI_NAME = "webcenter/ejb/StatusIconFromGalleryRemoverTM";

    boolean removeIconFromFileStore(String sessionId, String iconId, String iconName) throws WebCenterRemoteException;
}
