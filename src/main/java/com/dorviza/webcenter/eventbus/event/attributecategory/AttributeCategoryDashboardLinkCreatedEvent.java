/*
 * Event for a new link between an attribute category and a dashboard; the created link is the
 * single value held by the base class, and its category ID becomes the event target.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryDashboardLinkCreatedEvent extends AttributeCategoryDashboardLinkEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryDashboardLinkCreatedEvent(AppContext ctx, Operator operator,
			CategoryDashboardWithNames newValue, HistoryVersionComment historyVersionComment) {
		super(ctx, operator, newValue, historyVersionComment);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		// Sends this event to the watcher's link-created callback, the only thing that sets it
		// apart from the other link events.
		eventWatcher.onAttributeCategoryDashboardLinkCreatedEvent(this);
	}
}
