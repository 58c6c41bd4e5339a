/*
 * Event for a restricted set changed by an import. It carries the old and new sets through
 * DuoRestrictedSetEvent and routes itself to the watcher's import-change callback.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

public class RestrictedSetChangedByImportEvent extends DuoRestrictedSetEvent {

  private static final long serialVersionUID = 1L;

  public RestrictedSetChangedByImportEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, RestrictedSet oldRS, RestrictedSet newRS) {
    // Passes the same event id string as RestrictedSetChangedEvent, so the id alone does not tell
    // the two classes apart.
    super(context, operator, "00001_0000000104", versionComment, oldRS, newRS);
  }

  /**
   * The event chooses the watcher callback for its own concrete type, so callers need not test the
   * event's class.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onRestrictedSetChangedByImportEvent(this);
  }
}
