/*
 * Event for an attribute category change that arrives through an import, carrying the old and new
 * category plus a MigrationChangeComment, which the superclass accepts where it expects a
 * HistoryVersionComment.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryChangedByImportEvent extends DuoAttributeCategoryEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryChangedByImportEvent(AppContext ctx, Operator operator, MigrationChangeComment historyVersionComment, Category oldValue,
			Category newValue) {
		super(ctx, operator, "00001_0000000089", historyVersionComment, oldValue, newValue);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		// Routes to the import-specific watcher callback, so watchers can handle imported changes
		// apart from interactive ones.
		eventWatcher.onAttributeCategoryChangedByImportEvent(this);
	}

}
