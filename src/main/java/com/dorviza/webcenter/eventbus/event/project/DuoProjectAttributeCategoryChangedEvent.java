/*
 * Abstract project event that can carry a project's new attribute category. The category is
 * supplied after construction through a setter, not through the constructor.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoProjectAttributeCategoryChangedEvent extends ProjectEvent {

   /**
    * Stays null until setNewAttributeCategory is called, and carries the Optional annotation.
    */
   @Optional
   private Category newAttributeCategory;

   public DuoProjectAttributeCategoryChangedEvent(final AppContext appContext, final Operator operator,
         final String projectId, final String eventId) {
      super(appContext, operator, projectId, eventId);
   }

   public void setNewAttributeCategory(final Category newCategory) {
      newAttributeCategory = newCategory;
   }

   /**
    * Returns the new category, despite the shorter getter name.
    */
   public Category getAttributeCategory() {
      return newAttributeCategory;
   }
}
