package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.ProfileDefault;

import java.io.Serializable;
import java.util.List;

/**
 * The notification part of the global preferences: the notification flags of the profile
 * defaults and the events that notify by default.
 */
public class NotificationSettings implements Serializable {

	private final ProfileDefault _ProfileDefault;
	private final List<WcEvent> _EventList;

	public NotificationSettings(ProfileDefault profileDefault, List<WcEvent> eventList) {
		_ProfileDefault = profileDefault;
		_EventList = eventList;
	}

	public ProfileDefault getProfileDefault() {
		return _ProfileDefault;
	}

	public List<WcEvent> getEventList() {
		return _EventList;
	}
}
