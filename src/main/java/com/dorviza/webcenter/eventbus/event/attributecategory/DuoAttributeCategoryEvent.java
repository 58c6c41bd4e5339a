/*
 * Base for events that carry two versions of an attribute category. The new version is stored in
 * the inherited single-category field, so getTargetObjectID reports the new category's object ID;
 * the old version is kept here.
 */
package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoAttributeCategoryEvent extends AttributeCategoryEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final Category oldCategory;

    public DuoAttributeCategoryEvent(AppContext ctx, Operator operator, String performerId,
                                     HistoryVersionComment historyVersionComment,
                                     Category oldCategory, Category newCategory) {
        // Parameter order differs from storage: oldCategory is listed first, but newCategory is
        // what goes to the base.
        super(ctx, operator, performerId, historyVersionComment, newCategory);
        this.oldCategory = oldCategory;
    }

    /**
     * Aliases the inherited getter; both return the same object.
     */
    public Category getNewAttributeCategory() {
        return this.getAttributeCategory();
    }

    public Category getOldAttributeCategory() {
        return this.oldCategory;
    }

}
