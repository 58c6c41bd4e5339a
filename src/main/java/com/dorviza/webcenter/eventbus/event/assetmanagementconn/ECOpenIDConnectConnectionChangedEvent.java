/*
 * Concrete event for a change to an OpenID Connect connection; it holds no state of its own beyond
 * the old and new connections kept by its parents.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

public class ECOpenIDConnectConnectionChangedEvent extends AssetManagementConnectionChangedEvent {

  private static final long serialVersionUID = 1L;

  public ECOpenIDConnectConnectionChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, 
      DAMConnection oldDAMConnection, DAMConnection newDAMConnection) {
    super(context, operator, versionComment, oldDAMConnection, newDAMConnection);
  }

  /**
   * Routes to onECOpenIDConnectConnectionChangedEvent on the given watcher.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onECOpenIDConnectConnectionChangedEvent(this);
  }
}
