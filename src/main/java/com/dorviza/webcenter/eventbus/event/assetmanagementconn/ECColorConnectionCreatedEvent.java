/*
 * Concrete event for a newly created color connection; no version comment is taken from the caller
 * and the dependency check always passes.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

// Extends standard event for appropriate "dispatch" behavior for the watcher
public class ECColorConnectionCreatedEvent extends AssetManagementConnectionCreatedEvent {

  private static final long serialVersionUID = 1L;

  public ECColorConnectionCreatedEvent(AppContext context, Operator operator, DAMConnection damConnection) {
    super(context, operator, damConnection);
  }

  /**
   * Sends the event to onECColorConnectionCreatedEvent on the given watcher.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onECColorConnectionCreatedEvent(this);
  }
}
