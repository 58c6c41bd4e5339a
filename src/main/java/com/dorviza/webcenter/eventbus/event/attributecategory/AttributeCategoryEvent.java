/*
 * Base for events about one attribute category: it passes context, operator, performerId and
 * comment to SystemEvent and keeps the category, whose object ID serves as the event target.
 * Concrete subclasses here supply a fixed performerId literal and their own watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class AttributeCategoryEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final Category category;

	public AttributeCategoryEvent(AppContext ctx, Operator operator, String performerId, HistoryVersionComment historyVersionComment, Category category) {
		super(ctx, operator, performerId, historyVersionComment);
		this.category = category;
	}

	/**
	 * For the two-category subclasses this holds the new category.
	 */
	public Category getAttributeCategory() {
		return category;
	}

	/**
	 * Method to retrieve the target object id
	 *
	 * @return the object ID of the attribute category
	 */
	@Override
	public String getTargetObjectID() {
		return category.getObjectID();
	}
}
