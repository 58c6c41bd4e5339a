/*
 * Shared base for the ExternalWebConnection events: it holds the one affected connection and
 * reports that connection's object ID as the event target. Subclasses choose the event ID and the
 * watcher callback. In the changed event the held connection is the updated one, and the subclass
 * keeps the old one.
 */
package com.dorviza.webcenter.eventbus.event.externalwebconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class ExternalWebConnectionEvent extends SystemEvent {
  private static final long serialVersionUID = 1L;

  @Mandatory
  private final ExternalWebConnection externalConnection;

  public ExternalWebConnectionEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, ExternalWebConnection externalConnection) {
    super(context, operator, eventID, versionComment);
    this.externalConnection = externalConnection;
  }

  public ExternalWebConnection getConnection() {
    return externalConnection;
  }

  @Override
  public String getTargetObjectID() {
    // A null connection makes this throw a NullPointerException.
    return externalConnection.getObjectID();
  }
}
