/*
 * Concrete event for a change to a packshots connection; its constructor forwards the version
 * comment and both connections to the changed-connection base class.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

// Extends the "Changed" event with the matching "dispatch" behavior for the watcher
public class ECPackshotsConnectionChangedEvent extends AssetManagementConnectionChangedEvent {

  private static final long serialVersionUID = 1L;

  public ECPackshotsConnectionChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, 
      DAMConnection oldDAMConnection, DAMConnection newDAMConnection) {
    super(context, operator, versionComment, oldDAMConnection, newDAMConnection);
  }

  /**
   * Dispatch goes to onECPackshotsConnectionChangedEvent, where getNewConnection and getConnection
   * return the same object.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onECPackshotsConnectionChangedEvent(this);
  }
}
