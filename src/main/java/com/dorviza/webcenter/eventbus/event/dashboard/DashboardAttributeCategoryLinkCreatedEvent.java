/*
 * Signals that a link between a dashboard and an attribute category was created. All data and the
 * target ID come from the base class; this type only routes itself to the watcher's created-event
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;

public class DashboardAttributeCategoryLinkCreatedEvent extends DashboardAttributeCategoryLinkEvent
{
   private static final long serialVersionUID = 1L;

   public DashboardAttributeCategoryLinkCreatedEvent(AppContext ctx, Operator operator, CategoryDashboardWithNames categoryDashboard,
                                                     HistoryVersionComment historyVersionComment) {
      super(ctx, operator, categoryDashboard, historyVersionComment);
   }

   @Override
   public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
      // Double dispatch: the bus can call this without knowing the concrete event type, and the
      // event picks the one watcher method that matches it.
      watcher.onDashboardAttributeCategoryLinkCreatedEvent(this);
   }
}
