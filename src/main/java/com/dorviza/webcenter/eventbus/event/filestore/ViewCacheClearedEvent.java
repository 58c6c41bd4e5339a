/*
 * Records that an operator cleared the view cache, with a flag saying whether force mode was
 * requested. The event carries no target object and dispatches to onViewCacheClearedEvent, where a
 * watcher can read the flag through isForceMode.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ViewCacheClearedEvent extends SystemEvent {

  private static final long serialVersionUID = 1L;
  
  private boolean isForceMode;
  
  public ViewCacheClearedEvent(final AppContext context, final Operator operator, 
      final HistoryVersionComment versionComment, final boolean isForceMode) {
    super(context, operator, "00001_0000000207", versionComment);
    // The flag is recorded as given; this class itself does not act on it.
    this.isForceMode = isForceMode;
  }
  
  @Override
  public String getTargetObjectID() {
    return null;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents eventBusWatcher) {
    eventBusWatcher.onViewCacheClearedEvent(this);
  }

  public boolean isForceMode() {
    return isForceMode;
  }

}
