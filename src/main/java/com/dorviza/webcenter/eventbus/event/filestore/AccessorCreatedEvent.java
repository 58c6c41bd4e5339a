/*
 * Records an operator's creation of a file store accessor. The accessor goes to the AccessorEvent
 * base, which supplies the target ID. The constructor builds a fresh HistoryVersionComment instead
 * of taking one from the caller.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class AccessorCreatedEvent extends AccessorEvent {
  private static final long serialVersionUID = 1L;
  
  /**
   * Creation of a new accessor that was done by an {@link Operator}.
   * @see Accessor
   */
  public AccessorCreatedEvent(AppContext context, Operator operator, Accessor accessor) {
    super(context, operator, "00001_0000000186", new HistoryVersionComment(), accessor);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onAccessorCreatedEvent(this);
  }

  @Override
  protected boolean performExtraDependencyChecks() {
    // Among the single-accessor events, only accessor creation returns true here.
    return true;
  }
}
