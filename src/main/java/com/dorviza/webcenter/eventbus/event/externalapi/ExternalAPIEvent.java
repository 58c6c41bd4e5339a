/*
 * Shared base for the external REST API events: it stores the single affected ExternalAPI and
 * derives the event target from it. Each subclass supplies its own event ID and watcher callback.
 * For a changed event the stored object is the updated one.
 */
package com.dorviza.webcenter.eventbus.event.externalapi;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class ExternalAPIEvent extends SystemEvent {
  private static final long serialVersionUID = 1L;

  @Mandatory
  private final ExternalAPI externalApi;

  public ExternalAPIEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, ExternalAPI externalApi) {
    super(context, operator, eventID, versionComment);
    this.externalApi = externalApi;
  }

  public ExternalAPI getExternalApi() {
    return externalApi;
  }

  @Override
  public String getTargetObjectID() {
    // Throws a NullPointerException if the event was built with a null API.
    return externalApi.getObjectID();
  }
}
