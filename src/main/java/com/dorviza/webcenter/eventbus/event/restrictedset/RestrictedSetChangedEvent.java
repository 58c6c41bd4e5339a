/*
 * Event for an ordinary change to a restricted set, holding the old and new sets through
 * DuoRestrictedSetEvent and dispatching to the watcher's change callback.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

public class RestrictedSetChangedEvent extends DuoRestrictedSetEvent {

  private static final long serialVersionUID = 1L;


  public RestrictedSetChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, RestrictedSet oldRS, RestrictedSet newRS) {
    // Shares its event id string with the import variant; the new set's deleted values are dropped
    // inside the parent constructor before this returns.
    super(context, operator, "00001_0000000104", versionComment, oldRS, newRS);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onRestrictedSetChangedEvent(this);
  }
}
