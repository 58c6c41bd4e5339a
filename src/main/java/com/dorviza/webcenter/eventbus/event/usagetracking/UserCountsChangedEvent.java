/*
 * Usage-tracking event for changes in user counts. Its static helper labels the event by its id
 * and appends the current active and inactive user counts. The reactivation event, which has a
 * different parent class, shares that helper.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.gson.JsonObject;

import java.util.logging.Level;

public class UserCountsChangedEvent extends UsageTrackingOnlyEvent {

	public static final String categoryLabel = "User";
	public static final String createdEventLabel = "User created";
	public static final String deletedEventLabel = "User deleted";
	public static final String activatedEventLabel = "User activated";
	public static final String deactivatedEventLabel = "User deactivated";
	
	protected UserCountsChangedEvent(AppContext context, Operator initiatingUser, String eventId) {
		super(context, initiatingUser, eventId);
		
	}
	
	@Override
	public JsonObject getUsageTrackingData(EBEvent event) {
		// Adds the user fields on top of the inherited tracking data.
		JsonObject data = super.getUsageTrackingData(event);
		return setUserCountsData(data, getEventId(), context);
	}
	
	/**
	 * Mutates and returns the given object. An unrecognised id logs a warning and leaves out the
	 * "event" property, but the counts are still added.
	 */
	public static JsonObject setUserCountsData(JsonObject data, String eventId, AppContext context) {
		data.addProperty("category", categoryLabel);
		if ("00001_0000000016".equals(eventId)) {
			data.addProperty("event", createdEventLabel);
			
		} else if ("00001_0000000017".equals(eventId)) {
			data.addProperty("event", deletedEventLabel);
			
		} else if ("00001_0000000022".equals(eventId)) {
			data.addProperty("event", activatedEventLabel);
			
		} else if ("00001_0000000021".equals(eventId)) {
			data.addProperty("event", deactivatedEventLabel);
			
		} else {
			logger.warning("Unsupported triggering event id:  " + eventId);
		}
		
		long inactiveUsersCount = 0L;
		long activeUsersCount = 0L;
		
		// The call with false is taken as the total, and inactive is that total minus active. For
		// example, 120 users with 100 active gives "100" and "20". If either query throws, both
		// counts stay 0.
		try {
			long allUsersCount = UserDB.getTotalNumberOfUsers(context, false);
			activeUsersCount = UserDB.getTotalNumberOfUsers(context, true);
			inactiveUsersCount = allUsersCount - activeUsersCount;
			
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Failed to get user info", ex);
		}
		
		data.addProperty("ec_i@activeUsers", Long.toString(activeUsersCount));
		data.addProperty("ec_i@inactiveUsers", Long.toString(inactiveUsersCount));
		
		return data;
	}
	
}
