/*
 * Event for editing a category-dashboard link, holding the new link in the base class and the
 * previous one here. The constructor rejects an update whose old and new links belong to different
 * categories, because the target object ID comes only from the new link's category.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class AttributeCategoryDashboardLinkUpdatedEvent extends AttributeCategoryDashboardLinkEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final CategoryDashboardWithNames oldValue;

	public AttributeCategoryDashboardLinkUpdatedEvent(AppContext ctx, Operator operator,
			CategoryDashboardWithNames newValue, CategoryDashboardWithNames oldValue, HistoryVersionComment historyVersionComment) {
		// The new value goes to the base, so getCategoryDashboard and getNewValue return the same
		// object.
		super(ctx, operator, newValue, historyVersionComment);
		this.oldValue = oldValue;

		// Example: old and new both with category ID C1 pass; new C1 with old C2 throws. A null
		// category ID on newValue throws NullPointerException from equals instead.
		if (!newValue.getCategoryID().equals(oldValue.getCategoryID())) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The Updated Event can't be used if the category ID changed");
		}
	}

	public CategoryDashboardWithNames getOldValue() {
		return oldValue;
	}

	public CategoryDashboardWithNames getNewValue() {
		return this.getCategoryDashboard();
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onAttributeCategoryDashboardLinkUpdatedEvent(this);
	}
}
