/*
 * Records an operator's creation of an external REST API. The new object is handed to the
 * ExternalAPIEvent base, which reports its ID as the event target. The caller gives no version
 * comment; the constructor builds a fresh HistoryVersionComment instead.
 */
package com.dorviza.webcenter.eventbus.event.externalapi;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.util.AppContext;

public class ExternalAPICreatedEvent extends ExternalAPIEvent {
  private static final long serialVersionUID = 1L;

  /**
   * Creation of a new external REST API that was done by an {@link Operator}.
   * @see ExternalAPI
   */
  public ExternalAPICreatedEvent(AppContext context, Operator operator, ExternalAPI newExternalAPI) {
    super(context, operator, "00001_0000000202", new HistoryVersionComment(), newExternalAPI);
  }

  @Override
  protected boolean performExtraDependencyChecks() {
    // Returns true here, while the changed and deleted external API events keep the inherited
    // SystemEvent behaviour.
    return true;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onExternalAPICreatedEvent(this);
  }
}
