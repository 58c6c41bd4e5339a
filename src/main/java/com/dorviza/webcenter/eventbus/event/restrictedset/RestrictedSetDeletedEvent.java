/*
 * Event for a deleted restricted set. It holds that set as its single target and dispatches to the
 * watcher's deletion callback.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

public class RestrictedSetDeletedEvent extends RestrictedSetEvent {

  private static final long serialVersionUID = 1L;

  public RestrictedSetDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, RestrictedSet restrictedSet) {
    // Shares its event id string with RestrictedSetForceDeletedEvent; only the watcher callback
    // differs between the two.
    super(context, operator, "00001_0000000105", versionComment, restrictedSet);

  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onRestrictedSetDeletedEvent(this);
  }
}
