/*
 * Event for force-deleting an attribute category; it holds only the category, like the plain
 * deleted event, and the watcher callback is what distinguishes them.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryForceDeletedEvent extends AttributeCategoryEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryForceDeletedEvent(AppContext ctx, Operator operator,
			HistoryVersionComment historyVersionComment, Category attributeCategory) {
		super(ctx, operator, "00001_0000000091", historyVersionComment, attributeCategory);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		// Watchers that react to both kinds of deletion must implement both callbacks, since each
		// event calls only its own.
		eventWatcher.onAttributeCategoryForceDeletedEvent(this);
	}

}
