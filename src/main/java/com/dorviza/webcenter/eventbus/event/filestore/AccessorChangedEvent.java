/*
 * Records an operator's update of a file store accessor, carrying the accessor before and after
 * the change. The updated accessor is handed to the AccessorEvent base, so getNewAccessor and the
 * target ID both resolve to it. This class keeps only the previous state. Watchers get the event
 * through onAccessorChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class AccessorChangedEvent extends AccessorEvent {
  private static final long serialVersionUID = 1L;
  
  @Mandatory
  private final Accessor oldAccessor;
  /**
   * Update of an accessor that was done by an {@link Operator}.
   * @see Accessor
   */
  public AccessorChangedEvent(AppContext context, Operator operator,
      HistoryVersionComment versionComment, Accessor oldAccessor,  Accessor accessor) {
    // Argument order is the old accessor first, then the new one; only the last argument reaches
    // the base class.
    super(context, operator, "00001_0000000185", versionComment, accessor);
    this.oldAccessor = oldAccessor;
  }
  
  public Accessor getNewAccessor() {
    return getAccessor();
  }
  
  public Accessor getOldAccessor() {
    return oldAccessor;
  }
  
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorChangedEvent(this);
  }
}
