/*
 * Concrete event for a removed color connection; unlike the creation event it takes a version
 * comment from the caller, which SystemEvent's check may reject when it has no text.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

// Extends standard event for appropriate "dispatch" behavior for the watcher
public class ECColorConnectionDeletedEvent extends AssetManagementConnectionDeletedEvent {

  private static final long serialVersionUID = 1L;

  public ECColorConnectionDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, DAMConnection damConnection) {
    super(context, operator, versionComment, damConnection);
  }

  /**
   * Routes to onECColorConnectionDeletedEvent; the target object ID is the deleted connection's.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onECColorConnectionDeletedEvent(this);
  }
}
