/*
 * Base for events recording a new DAM connection; it fixes the event ID and supplies a freshly
 * constructed HistoryVersionComment, since callers pass none.
 */
package com.dorviza.webcenter.eventbus.event.assetmanagementconn;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class AssetManagementConnectionCreatedEvent extends AssetManagementConnectionEvent {

  private static final long serialVersionUID = 1L;

  
  public AssetManagementConnectionCreatedEvent(AppContext context, Operator operator, DAMConnection damConnection) {
    super(context, operator, "00001_0000000158", new HistoryVersionComment(), damConnection);
  }
  
  /**
   * Overrides SystemEvent's check, so the profile-default rule demanding a version comment is
   * never applied to creations.
   */
  @Override
  protected boolean performExtraDependencyChecks() {
    // nothing to check
    return true;
  }
}
