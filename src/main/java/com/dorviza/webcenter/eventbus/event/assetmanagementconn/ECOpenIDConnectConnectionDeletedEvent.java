/*
 * Concrete event for a removed OpenID Connect connection, carrying a caller-supplied version
 * comment and the connection that was removed.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

public class ECOpenIDConnectConnectionDeletedEvent extends AssetManagementConnectionDeletedEvent {

  private static final long serialVersionUID = 1L;

  public ECOpenIDConnectConnectionDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, 
      DAMConnection damConnection) {
    super(context, operator, versionComment, damConnection);
  }
  
  /**
   * Routes to onECOpenIDConnectConnectionDeletedEvent; the removed connection's object ID is the
   * event's target.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onECOpenIDConnectConnectionDeletedEvent(this);
  }
}
