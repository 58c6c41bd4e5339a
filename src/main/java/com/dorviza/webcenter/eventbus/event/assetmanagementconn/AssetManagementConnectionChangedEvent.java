/*
 * Base for events recording that a DAM connection was replaced: the new connection goes to the
 * parent as the event's connection, and so supplies the target object ID, while the old one is
 * kept here as a mandatory field.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class AssetManagementConnectionChangedEvent extends AssetManagementConnectionEvent {

  private static final long serialVersionUID = 1L;

  @Mandatory
  private final DAMConnection oldDAMConnection;
  

  public AssetManagementConnectionChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, DAMConnection oldDAMConnection, 
      DAMConnection newDAMConnection) {
    
    super(context, operator, "00001_0000000157", versionComment, newDAMConnection);
    this.oldDAMConnection = oldDAMConnection;
  }
  
  
  public DAMConnection getOldConnection() {
    return this.oldDAMConnection;
  }
  
  /**
   * Returns the same object as getConnection; this name only pairs it with getOldConnection.
   */
  public DAMConnection getNewConnection() {
    return getConnection();
  }
}
