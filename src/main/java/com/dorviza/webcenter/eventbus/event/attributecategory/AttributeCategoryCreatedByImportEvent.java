/*
 * Event for an attribute category created by an import; it carries a single category and a
 * MigrationChangeComment, unlike the changed events, which carry an old and new pair.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class AttributeCategoryCreatedByImportEvent extends AttributeCategoryEvent {

	private static final long serialVersionUID = 1L;

	public AttributeCategoryCreatedByImportEvent(AppContext ctx, Operator operator, MigrationChangeComment historyVersionComment,
			Category attributeCategory) {
		// Uses the same performerId literal as the created and copied events.
		super(ctx, operator, "00001_0000000090", historyVersionComment, attributeCategory);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onAttributeCategoryCreatedByImportEvent(this);
	}

}
