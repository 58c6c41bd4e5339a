/*
 * Records an operator's deletion of a file store accessor. The removed accessor and the caller's
 * version comment are passed to the AccessorEvent base, which reports the accessor's ID as the
 * target. Watchers are reached through onAccessorDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class AccessorDeletedEvent extends AccessorEvent {
  private static final long serialVersionUID = 1L;
  
  /**
   * Deletion of an accessor that was done by an {@link Operator}.
   * @see Accessor
   */
  public AccessorDeletedEvent(AppContext context, Operator operator,
      HistoryVersionComment versionComment, Accessor accessor) {
    super(context, operator, "00001_0000000187", versionComment, accessor);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorDeletedEvent(this);
  }
}
