/*
 * Declares one remote call that loads user fields, filtered by a raw Vector of criteria, for a
 * locale.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * Session Bean Remote Interface.
 * 
 */

public interface UserfieldMgrTM {
    String JNDI_NAME = "webcenter/ejb/UserfieldMgrTM";

    Vector<Userfield> loadList(String sessionId, Vector criteria, String internalLocale) throws WebCenterRemoteException;
}
