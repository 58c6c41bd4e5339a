/*
 * Event for an attribute category edit, holding both the previous and the updated category so
 * watchers can compare them; the new one supplies the target object ID.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryChangedEvent extends DuoAttributeCategoryEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryChangedEvent(AppContext ctx, Operator operator, HistoryVersionComment historyVersionComment,
			Category oldValue, Category newValue) {
		// Passes the same fixed performerId literal as the import variant, so the two differ only
		// in comment type and watcher callback.
		super(ctx, operator, "00001_0000000089", historyVersionComment, oldValue, newValue);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onAttributeCategoryChangedEvent(this);
	}

}
