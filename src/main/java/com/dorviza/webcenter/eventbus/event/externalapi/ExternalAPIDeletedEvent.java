/*
 * Records an operator's deletion of an external REST API. The removed object and the caller's
 * version comment go to the ExternalAPIEvent base, which exposes the object through getExternalApi
 * and reports its ID as the target. Watchers are reached through onExternalAPIDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.externalapi;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.util.AppContext;

public class ExternalAPIDeletedEvent extends ExternalAPIEvent {
  private static final long serialVersionUID = 1L;

  /**
   * Deletion of an external REST API that was done by an {@link Operator}.
   * @see ExternalAPI
   */
  public ExternalAPIDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ExternalAPI externalApi) {
    super(context, operator, "00001_0000000203", versionComment, externalApi);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onExternalAPIDeletedEvent(this);
  }
}
