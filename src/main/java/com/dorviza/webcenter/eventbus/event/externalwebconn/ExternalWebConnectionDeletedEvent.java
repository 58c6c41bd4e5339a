/*
 * Records an operator's deletion of an ExternalWebConnection. The removed connection and the
 * caller's version comment go to the ExternalWebConnectionEvent base. Listeners therefore read the
 * deleted connection through getConnection, and the target ID is that connection's. Dispatch to
 * watchers goes through onExternalWebConnectionDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.externalwebconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.util.AppContext;

public class ExternalWebConnectionDeletedEvent extends ExternalWebConnectionEvent {
  private static final long serialVersionUID = 1L;

  /**
   * Deletion of an ExternalWebConnection that was done by an {@link Operator}.
   * @see ExternalWebConnection
   */
  public ExternalWebConnectionDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ExternalWebConnection externalConnection) {
    super(context, operator, "00001_0000000153", versionComment, externalConnection);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onExternalWebConnectionDeletedEvent(this);
  }
}
