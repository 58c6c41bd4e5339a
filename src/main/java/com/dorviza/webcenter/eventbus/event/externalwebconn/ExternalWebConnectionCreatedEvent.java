/*
 * Records an operator's creation of an ExternalWebConnection. The new connection is stored by the
 * ExternalWebConnectionEvent base, which reports its ID as the event target. The constructor
 * supplies a fresh HistoryVersionComment rather than accepting one from the caller.
 */
package com.dorviza.webcenter.eventbus.event.externalwebconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.util.AppContext;

public class ExternalWebConnectionCreatedEvent extends ExternalWebConnectionEvent {
  private static final long serialVersionUID = 1L;

  /**
   * Creation of a new ExternalWebConnection that was done by an {@link Operator}.
   * @see ExternalWebConnection
   */
  public ExternalWebConnectionCreatedEvent(AppContext context, Operator operator, ExternalWebConnection externalConnection) {
    super(context, operator, "00001_0000000152", new HistoryVersionComment(), externalConnection);
  }

  @Override
  protected boolean performExtraDependencyChecks() {
    // Returns true for creation only; the changed and deleted connection events inherit the
    // SystemEvent behaviour instead.
    return true;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onExternalWebConnectionCreatedEvent(this);
  }
}
