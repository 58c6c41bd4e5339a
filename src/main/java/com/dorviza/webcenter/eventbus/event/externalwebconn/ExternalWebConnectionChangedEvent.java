/*
 * Records an operator's update of an ExternalWebConnection, carrying the connection both before
 * and after the change. The new connection is stored by the ExternalWebConnectionEvent base, so
 * getNewConnection and the target object ID both come from it. The prior state exists only in this
 * class's field. Watchers receive the event through onExternalWebConnectionChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.externalwebconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.util.AppContext;

public class ExternalWebConnectionChangedEvent extends ExternalWebConnectionEvent {
  private static final long serialVersionUID = 1L;

  /**
   * ExternalWebConnection as it was before the update done by an {@link Operator}.
   * @see ExternalWebConnection
   */
  @Mandatory
  private final ExternalWebConnection oldExternalConnection;

  public ExternalWebConnectionChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ExternalWebConnection oldExternalConnection, ExternalWebConnection newExternalConnection) {
    super(context, operator, "00001_0000000151", versionComment, newExternalConnection);
    // The constructor takes the old connection before the new one; swapping the arguments would
    // make the target ID and getNewConnection point at the old state.
    this.oldExternalConnection = oldExternalConnection;
  }
  
  public ExternalWebConnection getOldConnection() {
    return oldExternalConnection;
  }
  
  public ExternalWebConnection getNewConnection() {
    return getConnection();
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onExternalWebConnectionChangedEvent(this);
  }
}
