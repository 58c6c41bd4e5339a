/*
 * Records a change to a dashboard–category link, keeping the new link in the base class and the
 * previous one here. Both must belong to the same dashboard, so the inherited target ID fits
 * either value.
 */
package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class DashboardAttributeCategoryLinkUpdatedEvent extends DashboardAttributeCategoryLinkEvent
{
   private static final long serialVersionUID = 1L;

   /**
    * Link state before the change.
    */
   @Mandatory
   private final CategoryDashboardWithNames oldValue;

   public DashboardAttributeCategoryLinkUpdatedEvent(AppContext context, Operator operator, CategoryDashboardWithNames newValue,
                                                     CategoryDashboardWithNames oldValue, HistoryVersionComment versionComment) {
      super(context, operator, newValue, versionComment);
      this.oldValue = oldValue;
      // Dashboard IDs "D1" and "D1" pass, while "D1" and "D2" throw. A null newValue, oldValue or
      // new ID throws NullPointerException; a null old ID only makes equals false and raises the
      // remote exception.
      if (!newValue.getDashboardID().equals(oldValue.getDashboardID()))
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                            "The Updated Event can't be used if the dashboard ID changed");
   }

   public CategoryDashboardWithNames getOldValue(){
      return oldValue;
   }

   /**
    * Alias for the base getter, so callers can read the new and old values as a matching pair.
    */
   public CategoryDashboardWithNames getNewValue(){
      return getCategoryDashboard();
   }

   @Override
   public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
      watcher.onDashboardAttributeCategoryLinkUpdatedEvent(this);
   }
}
