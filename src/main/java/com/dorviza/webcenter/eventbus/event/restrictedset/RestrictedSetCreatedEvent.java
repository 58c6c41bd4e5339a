/*
 * Event for a newly created restricted set that can be built in two ways: with an empty default
 * version comment or with a migration comment. It overrides the extra dependency check so that it
 * always passes, and it dispatches to the watcher's creation callback.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

public class RestrictedSetCreatedEvent extends RestrictedSetEvent {

  private static final long serialVersionUID = 1L;

  /**
   * Supplies a freshly constructed HistoryVersionComment, so callers that have no comment still
   * hand the parent a non-null one.
   */
  public RestrictedSetCreatedEvent(AppContext context, Operator operator, RestrictedSet restrictedSet) {

    super(context, operator, "00001_0000000103", new HistoryVersionComment(), restrictedSet);
  }

  public RestrictedSetCreatedEvent(AppContext context, Operator operator, MigrationChangeComment comment, RestrictedSet restrictedSet) {
    super(context, operator, "00001_0000000103", comment, restrictedSet);
  }

  /**
   * Always reports success, so creation adds no check of its own.
   */
  @Override
  protected boolean performExtraDependencyChecks() {
    return true;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onRestrictedSetCreatedEvent(this);
  }
}
