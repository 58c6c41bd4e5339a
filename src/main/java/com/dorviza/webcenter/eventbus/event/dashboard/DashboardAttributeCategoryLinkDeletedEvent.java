/*
 * Signals that a link between a dashboard and an attribute category was deleted. The link passed
 * in is stored by the base class, which also supplies the target ID; this type only adds the
 * routing to the deleted-event handler.
 */
package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;

public class DashboardAttributeCategoryLinkDeletedEvent extends DashboardAttributeCategoryLinkEvent
{
   private static final long serialVersionUID = 1L;

   public DashboardAttributeCategoryLinkDeletedEvent(AppContext context, Operator operator, CategoryDashboardWithNames categoryDashboard,
                                                     HistoryVersionComment versionComment) {
      super(context, operator, categoryDashboard, versionComment);
   }

   @Override
   public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
      // Each concrete event calls its own watcher method, so a watcher receives this event only
      // through its deleted handler.
      watcher.onDashboardAttributeCategoryLinkDeletedEvent(this);
   }
}
