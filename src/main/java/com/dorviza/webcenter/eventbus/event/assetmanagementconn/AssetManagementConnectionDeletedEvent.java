/*
 * Base for events recording that a DAM connection was removed; it fixes the event ID and, unlike
 * the creation event, takes the version comment from the caller, so SystemEvent's version-comment
 * check is inherited.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class AssetManagementConnectionDeletedEvent extends AssetManagementConnectionEvent {

  private static final long serialVersionUID = 1L;

  
  public AssetManagementConnectionDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, DAMConnection damConnection) {
    super(context, operator, "00001_0000000159", versionComment, damConnection);
  }
}
