/*
 * Usage-tracking-only event for the cloud conversion service; it adds a category label and keeps
 * the inherited no-op watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class CloudConvertServiceEvent extends UsageTrackingOnlyEvent {

	public static final String categoryLabel = "Cloud Convert Service";
	
	protected CloudConvertServiceEvent(AppContext context, Operator initiatingOperator, String eventId) {
		super(context, initiatingOperator, eventId);
		
	}

}
