/*
 * Common base for the restricted-set events. It stores one restricted set beside the context,
 * operator, id and comment passed to SystemEvent, and it exposes that set's object id as the event
 * target. Subclasses decide which set this is and which watcher method runs.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class RestrictedSetEvent extends SystemEvent {

  private static final long serialVersionUID = 1L;

  @Mandatory
  private final RestrictedSet restrictedSet;

  public RestrictedSetEvent(AppContext context, Operator operator, String eventId, HistoryVersionComment versionComment, RestrictedSet restrictedSet) {
    super(context, operator, eventId, versionComment);
    this.restrictedSet = restrictedSet;
  }

  public RestrictedSet getRestrictedSet() {
    return restrictedSet;
  }

  /**
   * Reads the id from the stored set at call time, so a null set fails here with a
   * NullPointerException rather than in the constructor.
   */
  @Override
  public String getTargetObjectID() {
    return restrictedSet.getObjectID();
  }
}
