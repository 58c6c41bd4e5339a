/*
 * Event for an attribute category created interactively, holding just the new category.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryCreatedEvent extends AttributeCategoryEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryCreatedEvent(AppContext ctx, Operator operator, Category attributeCategory) {
		// The caller supplies no comment; a fresh HistoryVersionComment built with its no-argument
		// constructor is passed up instead.
		super(ctx, operator, "00001_0000000090", new HistoryVersionComment(), attributeCategory);
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onAttributeCategoryCreatedEvent(this);
	}

}
