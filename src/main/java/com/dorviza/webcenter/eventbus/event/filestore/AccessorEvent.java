/*
 * Shared base for the single-accessor file store events: it holds the affected Accessor and
 * derives the event target from its object ID. The event ID and the watcher callback are left to
 * subclasses. The migration, setup and cache events extend SystemEvent directly instead.
 */
package com.dorviza.webcenter.eventbus.event.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class AccessorEvent extends SystemEvent {
  private static final long serialVersionUID = 1L;

  @Mandatory
  private final Accessor accessor;

  public AccessorEvent(AppContext context, Operator operator, String eventID,
      HistoryVersionComment versionComment, Accessor accessor) {
    super(context, operator, eventID, versionComment);
    this.accessor = accessor;
  }

  public Accessor getAccessor() {
    return accessor;
  }

  @Override
  public String getTargetObjectID() {
    return accessor.getObjectID();
  }
}
