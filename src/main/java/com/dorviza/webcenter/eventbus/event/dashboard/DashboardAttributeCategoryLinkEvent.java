/*
 * Common base for dashboard attribute-category link events: it stores the link, gives SystemEvent
 * one fixed event code, and reports the link's dashboard ID as the event target.
 */
package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DashboardAttributeCategoryLinkEvent extends SystemEvent
{
   private static final long serialVersionUID = 1L;

   /**
    * Stored without a null check, so a null link makes getTargetObjectID throw
    * NullPointerException.
    */
   @Mandatory
   private final CategoryDashboardWithNames categoryDashboard;

   public DashboardAttributeCategoryLinkEvent(AppContext context, Operator operator, CategoryDashboardWithNames categoryDashboard,
                                              HistoryVersionComment versionComment) {
      // The created, updated and deleted subclasses shown all reach this call, so they all share
      // one event code.
      super(context, operator, "00001_0000000120", versionComment);
      this.categoryDashboard = categoryDashboard;
   }

   public CategoryDashboardWithNames getCategoryDashboard(){
      return categoryDashboard;
   }

   /**
    * The target is the dashboard, not the category, so links to different categories on one
    * dashboard report the same target ID.
    */
   @Override
   public String getTargetObjectID() {
      return categoryDashboard.getDashboardID();
   }
}
