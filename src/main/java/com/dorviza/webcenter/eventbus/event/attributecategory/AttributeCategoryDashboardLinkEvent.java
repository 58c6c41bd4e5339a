/*
 * Base for single-link dashboard events: it stores one CategoryDashboardWithNames, passes a fixed
 * performerId literal and the comment to SystemEvent, and reports the link's category ID as the
 * target object ID, so all link events for one category share a target.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class AttributeCategoryDashboardLinkEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final CategoryDashboardWithNames categoryDashboard;

	public AttributeCategoryDashboardLinkEvent(AppContext ctx, Operator operator, CategoryDashboardWithNames categoryDashboard, HistoryVersionComment historyVersionComment) {
		// The subclasses in this package inherit this literal; none passes its own.
		super(ctx, operator, "00001_0000000089", historyVersionComment);
		this.categoryDashboard = categoryDashboard;
	}

	public CategoryDashboardWithNames getCategoryDashboard() {
		return categoryDashboard;
	}

	@Override
	public String getTargetObjectID() {
		// Returns the category ID, not an ID of the link; a null categoryDashboard would throw
		// NullPointerException here.
		return categoryDashboard.getCategoryID();
	}
}
