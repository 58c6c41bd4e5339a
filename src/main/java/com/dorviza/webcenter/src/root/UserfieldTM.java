package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * Looks fields up by an int userfieldId, unlike the String ids used in the other interfaces.
 */
public interface UserfieldTM
{
public static final String JNDI_NAME = "webcenter/ejb/UserfieldTM";

/**
 *	Finds a user field by Id
 */
public Userfield findById( String sessionId, int userfieldId, String internalLocale ) throws WebCenterRemoteException;

/**
 *	Returns the list of user fields associated to the user profile
 */
public Vector<Userfield> getUserfieldList( String sessionId ) throws WebCenterRemoteException;
}
