package com.dorviza.webcenter.mail.event;

import com.dorviza.webcenter.mail.RecipientList;
import com.dorviza.webcenter.mail.UserNotificationProperties;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Builds user notification data and recipients. Every action is attributed to the system ID, which
 * TaskEventHandlerMgr also checks for.
 */
public class UserEventHandlerMgr extends EventHandlerMgr {

	/**
	 * This is a constructor for user event handler; actions are attributed to the system user.
	 * @param ctx
	 */
	public UserEventHandlerMgr(AppContext ctx) {
		super(ctx, "SYSTEM_000000001");
	}
	
	/**
	 * Creates user notification properties using the provided user and password.
	 * @param user
	 * @param password
	 * @return UserNotificationProperties
	 */
	public UserNotificationProperties getUserNotificationProperties(User user, String password) {
		return new UserNotificationProperties(getHostURL(), user, password);
	}
	
	/**
	 * Add the user to the recipient list
	 * @param user
	 * @param recipientListConatiner
	 */
	public void addUserToRecipientList(User user, RecipientList recipientListConatiner) throws SQLException, Exception{
		String userID =  user.getObjectID();
		
		// The language is looked up by the user's ID, but the address is taken from the passed
		// User object as it stands, not looked up again.
		String userLanguage = getUserLanguage(userID);
		
		String email = user.getEmail();
		
		recipientListConatiner.addSimpleRecipient(userLanguage, email);
	}

}
