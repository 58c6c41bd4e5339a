/*
 * Common base for the DAM connection events: it keeps the affected connection as a mandatory field
 * and uses that connection's object ID as the target object ID SystemEvent asks for. Subclasses
 * supply the event ID and version comment.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class AssetManagementConnectionEvent extends SystemEvent {
  
  private static final long serialVersionUID = 1L;
  
  @Mandatory
  private final DAMConnection damConnection;

  
  public AssetManagementConnectionEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, DAMConnection damConnection) {
    super(context, operator, eventID, versionComment);
    this.damConnection = damConnection;
  }

  
  public DAMConnection getConnection() {
    return this.damConnection;
  }
  
  /**
   * Dereferences damConnection, so the connection must be non-null when this is called.
   */
  @Override
  public String getTargetObjectID() {
    return damConnection.getObjectID();
  }
}
