package com.dorviza.webcenter.mail.event;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The approval events of one action, by event type ID; each value is a Vector of ApprovalEvent in
 * the order the events were put.
 */
public class ApprovalEventProperties extends Hashtable<String, Object> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public synchronized void put(String eventTypeID, ApprovalEvent event) {
		Vector<ApprovalEvent> events = (Vector<ApprovalEvent>) get(eventTypeID);
		if (events == null) {
			events = new Vector<ApprovalEvent>();
			super.put(eventTypeID, events);
		}
		events.add(event);
	}
}
