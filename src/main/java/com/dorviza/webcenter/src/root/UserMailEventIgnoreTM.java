/*
 * Contract for reading and replacing a user's ignored mail events, with both calls scoped by a
 * session ID.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.usermaileventignore.UserMailEventIgnore;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

public interface UserMailEventIgnoreTM {

	String JNDI_NAME = "UserMailEventIgnoreTM";

	List<UserMailEventIgnore> getIgnoredEventsForUserID(String sessionID, String userID)
			throws WebCenterRemoteException;

	/**
	 * Takes the events as plain strings, whereas the read returns UserMailEventIgnore objects.
	 */
	void setIgnoredEventsForUserID(String sessionID, String userID, List<String> ignoredEvents)
			throws WebCenterRemoteException;

}
