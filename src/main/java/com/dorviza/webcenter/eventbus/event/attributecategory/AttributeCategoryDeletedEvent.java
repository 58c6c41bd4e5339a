/*
 * Event for deleting an attribute category, carrying the deleted category, whose object ID is
 * reported as the target.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryDeletedEvent extends AttributeCategoryEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryDeletedEvent(AppContext ctx, Operator operator,
			HistoryVersionComment historyVersionComment, Category attributeCategory) {
		// Same performerId literal as the force-deleted event; the two are told apart only by the
		// watcher callback.
		super(ctx, operator, "00001_0000000091", historyVersionComment, attributeCategory);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onAttributeCategoryDeletedEvent(this);
	}
}
