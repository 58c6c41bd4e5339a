/*
 * Contract for reading, replacing and checking the flexible admin rights of one group, with every
 * call scoped by a session ID and group ID.
 */
package com.dorviza.webcenter.src.root.group;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Set;

public interface FlexibleAdminRightsTM {
	
	String JNDI_NAME = "FlexibleAdminRightsTM";

	Set<FlexibleAdminRight> getRightsForGroup(String sessionID, String groupID) throws WebCenterRemoteException;

	void updateRightsForGroup(String sessionID, String groupID, Set<FlexibleAdminRight> rights) throws WebCenterRemoteException;

	/**
	 * Gives a yes or no answer without returning the rights themselves.
	 */
	boolean hasEnabledRightsForGroup(String sessionID, String groupID) throws WebCenterRemoteException;
}
