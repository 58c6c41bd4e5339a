/*
 * Records that an operator cleaned up old accessor migrations. The event carries only the context,
 * operator and version comment given to SystemEvent, and names no affected migrations and no
 * target object. It reaches watchers through onAccessorMigrationsCleanedUpEvent, a callback name
 * that differs from the class name.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class OldAccessorMigrationsCleanedUpEvent extends SystemEvent {
  private static final long serialVersionUID = 1L;

  public OldAccessorMigrationsCleanedUpEvent(AppContext context, Operator operator, HistoryVersionComment versionComment) {
    super(context, operator, "00001_0000000192", versionComment);
  }

  @Override
  public String getTargetObjectID() {
    return null;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorMigrationsCleanedUpEvent(this);
  }

}
