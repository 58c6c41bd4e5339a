package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface UserProfileTM
{
public static final String JNDI_NAME = "webcenter/ejb/UserProfileTM";

/**
 * Saves the given user profile for the given user
 */
public UserProfile save( String sessionId, UserProfile userProfile, String userId ) throws WebCenterRemoteException;

/**
 * internalLocale is passed here just as in saveProfileElementValue and removeProfileElementValue.
 */
public UserProfile loadByUserId( String sessionId, String userId, String internalLocale ) throws WebCenterRemoteException;

/**
 *	Restores the default user profile for the given user
 */
public void restoreDefaultProfile( String sessionId, String userId ) throws WebCenterRemoteException;

/**
 *	Retrieves the value for the given profile element for the default user
 */
public String loadProfileElementValue( String sessionId, String elementName ) throws WebCenterRemoteException;

/**
 *	Saves the value for the given profile element for the given user
 */
public UserProfile saveProfileElementValue( String sessionId, String userId, String elementName, String elementValue, String internalLocale ) throws WebCenterRemoteException;

/**
 *	Removes the Profile Element Value for the given user
 */
public void removeProfileElementValue( String sessionId, String userId, String elementName, String internalLocale ) throws WebCenterRemoteException;

/**
 * This declares no checked exception, unlike the rest of this interface.
 */
String getDefaultUserId(String sessionId, String internalLocale);
}
