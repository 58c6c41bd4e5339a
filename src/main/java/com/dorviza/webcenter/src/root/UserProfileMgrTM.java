/*
 * Declares two remote profile calls: one searches a named profile element for a value and returns
 * a Vector of strings, the other replaces that element's values for an id list passed as one
 * String.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * Session Bean Remote Interface.
 * 
 */

public interface UserProfileMgrTM {
    String JNDI_NAME = "webcenter/ejb/UserProfileMgrTM";

    Vector<String> loadListOfUsersWithProfileValue(String sessionId, String elementName, String searchInProfileValue) throws WebCenterRemoteException;

    void replaceUserProfileValues(String sessionId, String userIdList, String elementName, String profileValues) throws WebCenterRemoteException;
}
