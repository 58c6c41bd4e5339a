/*
 * Base for restricted-set events that carry both the prior and the updated set. It keeps the old
 * set itself, passes the new one up as the event's main set, and removes deleted values from the
 * new set while it is being constructed. Subclasses supply the event id and the watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.restrictedset;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Vector;
import java.util.stream.Collectors;

public abstract class DuoRestrictedSetEvent extends RestrictedSetEvent {

  private static final long serialVersionUID = 1L;

  @Mandatory
  private final RestrictedSet oldRS;

  public DuoRestrictedSetEvent(AppContext context, Operator operator, String eventId, HistoryVersionComment versionComment, RestrictedSet oldRS, RestrictedSet newRS) {
    super(context, operator, eventId, versionComment, newRS);
    // The old set is kept as passed, without the deleted-value filtering that the next step
    // applies to the new set.
    this.oldRS = oldRS;
    // Keep only the values of the new set that are not marked as deleted
    newRS.setValuesList(newRS.getValuesList().stream().filter(i -> !i.isDeleted()).collect(Collectors.toCollection(Vector::new)));
  }

  public RestrictedSet getOldRestrictedSet() {
    return oldRS;
  }

  /**
   * Returns the same object as getRestrictedSet, which is the new set after the constructor's
   * filtering.
   */
  public RestrictedSet getNewRestrictedSet() {
    return getRestrictedSet();
  }

}
