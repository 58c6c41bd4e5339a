/*
 * Event for copying an attribute category; oldValue and newValue go straight to the two-category
 * base, so newValue's object ID becomes the event target.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryCopiedEvent extends DuoAttributeCategoryEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryCopiedEvent(AppContext ctx, Operator operator, HistoryVersionComment historyVersionComment,
			Category oldValue, Category newValue) {
		super(ctx, operator, "00001_0000000090", historyVersionComment, oldValue, newValue);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		// Double dispatch: the watcher receives this concrete type, so it needs no instanceof
		// checks to find the matching handler.
		eventWatcher.onAttributeCategoryCopiedEvent(this);
	}

}
