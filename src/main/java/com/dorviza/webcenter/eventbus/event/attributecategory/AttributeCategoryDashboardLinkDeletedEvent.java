/*
 * Event for removing a category-dashboard link; it carries the removed link in the shared base, so
 * the event still targets the owning category's ID rather than anything of the link itself.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryDashboardLinkDeletedEvent extends AttributeCategoryDashboardLinkEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryDashboardLinkDeletedEvent(AppContext ctx, Operator operator,
			CategoryDashboardWithNames categoryDashboard, HistoryVersionComment historyVersionComment) {
		super(ctx, operator, categoryDashboard, historyVersionComment);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		// Shares the base with the created event and differs from it only in this callback.
		eventWatcher.onAttributeCategoryDashboardLinkDeletedEvent(this);
	}
}
