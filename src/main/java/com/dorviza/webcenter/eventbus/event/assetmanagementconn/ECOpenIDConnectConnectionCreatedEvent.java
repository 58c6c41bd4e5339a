/*
 * Concrete event for a newly created OpenID Connect connection; it inherits a fixed event ID and a
 * dependency check that always passes.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

public class ECOpenIDConnectConnectionCreatedEvent extends AssetManagementConnectionCreatedEvent {

  private static final long serialVersionUID = 1L;

  public ECOpenIDConnectConnectionCreatedEvent(AppContext context, Operator operator, DAMConnection damConnection) {
    super(context, operator, damConnection);
  }

  /**
   * Sends this event to onECOpenIDConnectConnectionCreatedEvent.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onECOpenIDConnectConnectionCreatedEvent(this);
  }
  
}
