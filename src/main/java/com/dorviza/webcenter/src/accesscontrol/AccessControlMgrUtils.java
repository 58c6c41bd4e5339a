package com.dorviza.webcenter.src.accesscontrol;

import com.dorviza.webcenter.src.root.User;

import java.util.Vector;

/**
 * Collection of methods extracted from AccessControlMgr in order to make this class as decoupled as
 * possible so that writing a test case for it would take as less effort as possible.
 *
 */
class AccessControlMgrUtils {

	/**
	 * Counts the entries of the logged in users that match the specified user ID,
	 * ignoring case.
	 * 
	 * @return	  how many active open sessions the specified user has 
	 */
	public int getAmountOpenSessions(final Vector<String> loggedInUsers, final String userID) {
		int amountOpenendSessions = 0;

		// A null list counts as zero sessions.
		if (loggedInUsers != null) {
			for (int i = 0; i < loggedInUsers.size(); i++)
			{
				String tempID = loggedInUsers.elementAt(i);

				// Entries differing only in case count as the same user. A null entry or a null
				// userID throws NullPointerException.
				if (tempID.compareToIgnoreCase(userID) == 0) {
					amountOpenendSessions++;
				}
			}
		}

		return amountOpenendSessions;
	}

	/**
	 * Determines the maximum amount of sessions of the user. If the user has no
	 * set value at all then a 5-open-sessions limit is applied. The super user
	 * gets at least one session when its configured value is 0.
	 * 
	 * @return an integer value of how many max sessions the user can have active at the moment
	 */
	public int getMaxSessionsOfUser(final User user) {
		int maxSessionsCurrentUser = user.getMaxSessions(); // retrieved from the user properties

		// if no value for concurrent sessions is set for the current user, it counts as 5
		if (maxSessionsCurrentUser == -1) {
			maxSessionsCurrentUser = 5;
		}

		// when the user objectID matches the super user ID and a number of sessions
		// equal to 0 is passed, it is made one so that the super user is also capped
		if (user.getObjectID().equalsIgnoreCase("00001_0000000001")
		    && maxSessionsCurrentUser == 0) {
			maxSessionsCurrentUser = 1;
		}

		// Values other than -1 are returned as they are, so 0 stays 0 for every user except the
		// super user.
		return maxSessionsCurrentUser;
	}

	/**
	 * Checks whether the user has at least one open session without exceeding the
	 * maximum amount of sessions.
	 * 
	 * @return true when the amount of opened sessions is above 0 and not greater than
	 * the maximum, false otherwise.
	 */
	public boolean hasAlreadyOpenedSession(final int amountOpenedSessions,
			final int maxSessionsCurrentUser) {
		// A max of 0 or below always gives false, since a count above 0 can never be at most 0.
		return amountOpenedSessions > 0 && amountOpenedSessions <= maxSessionsCurrentUser;
	}
}
