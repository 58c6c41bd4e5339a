/*
 * Event for a restricted set created through an import. It carries only the one new set and routes
 * itself to the watcher's import-creation callback.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

public class RestrictedSetCreatedByImportEvent extends RestrictedSetEvent {

  private static final long serialVersionUID = 1L;

  /**
   * A MigrationChangeComment is passed where the parent expects a HistoryVersionComment, so the
   * former must be a subtype of the latter for this to compile.
   */
  public RestrictedSetCreatedByImportEvent(AppContext context, Operator operator, MigrationChangeComment comment, RestrictedSet restrictedSet) {
    super(context, operator, "00001_0000000103", comment, restrictedSet);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onRestrictedSetCreatedByImportEvent(this);
  }
}
