/*
 * Records an operator's update of an external REST API as an event that carries both the previous
 * and the updated object. The updated object goes to the ExternalAPIEvent base, so
 * getNewExternalApi and the inherited target ID both refer to it. The prior state lives only in
 * this class. Watchers receive the event through onExternalAPIChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.externalapi;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.util.AppContext;

public class ExternalAPIChangedEvent extends ExternalAPIEvent {
  private static final long serialVersionUID = 1L;

  /**
   * External REST API as it was before the update done by an {@link Operator}.
   * @see ExternalAPI
   */
  @Mandatory
  private final ExternalAPI oldExternalApi;

  public ExternalAPIChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ExternalAPI oldExternalAPI, ExternalAPI newExternalAPI) {
    super(context, operator, "00001_0000000201", versionComment, newExternalAPI);
    // The old API is held here because the base class keeps only the new object passed just before
    // it.
    this.oldExternalApi = oldExternalAPI;
  }
  
  public ExternalAPI getOldExternalApi() {
    return oldExternalApi;
  }
  
  public ExternalAPI getNewExternalApi() {
    return getExternalApi();
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onExternalAPIChangedEvent(this);
  }
}
