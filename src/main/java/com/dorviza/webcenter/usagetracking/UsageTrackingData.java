package com.dorviza.webcenter.usagetracking;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * One stored usage tracking event (table Usage_Tracking_Data): the event's JSON text, kept until
 * it is submitted to the cloud service.
 */
public class UsageTrackingData extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String _EventData;

	public UsageTrackingData() {
	}

	public UsageTrackingData(String eventData) {
		setEventData(eventData);
	}

	public String getEventData() { return _EventData; }
	public void setEventData(String eventData) { _EventData = eventData; _Modified = true; }
}
