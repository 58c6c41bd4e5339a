/*
 * Event for a restricted set removed by force. It is built exactly like RestrictedSetDeletedEvent
 * and differs only in the watcher callback it invokes.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

public class RestrictedSetForceDeletedEvent extends RestrictedSetEvent {


  private static final long serialVersionUID = 1L;

  public RestrictedSetForceDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, RestrictedSet restrictedSet) {
    // Uses the deletion event id string, so code that keys on the id will not separate a forced
    // deletion from an ordinary one.
    super(context, operator, "00001_0000000105", versionComment, restrictedSet);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onRestrictedSetForceDeletedEvent(this);
  }
}
