/*
 * Base for events with no project context; each holds a mandatory HistoryVersionComment and names
 * its target object through getTargetObjectID. Its dependency check reads a profile-default key
 * from the database and rejects a comment with no text when that key is "1".
 */
package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Objects;

/**
 * Global (non-project-context) event, e.g. assetmanagement
 *
 */
public abstract class SystemEvent extends EBEvent {

  private static final long serialVersionUID = 1L;
  
  /** description of the change */
  @Mandatory
  protected HistoryVersionComment versionComment;

  
  public SystemEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment) {
    super(context, operator, eventID);
    this.versionComment = versionComment;
  }

  public HistoryVersionComment getVersionComment() {
    return versionComment;
  }
  
  public abstract String getTargetObjectID();
  
  /**
   * Returns true when the check passes; a failure is reported by throwing WebCenterRemoteException
   * tagged FATAL_DEPENDENCY_ERROR, never by returning false.
   */
  @Override
  protected boolean performExtraDependencyChecks() {
    // Pharma feature: version comment is mandatory when ticked in profile defaults
    String s = null;
    try {
      s = new ProfileDefaultDB().loadKey(context, "WC_PHARMA_CONFIGURATIONVERSIONCOMMENT");
    } catch (SQLException e) {
      throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR,
          "Unable to load profile defaults from the DB");
    }
    // Objects.equals tolerates a null s: a missing key, or any value other than "1" such as "0",
    // leaves the comment optional.
    if(Objects.equals("1", s) && !versionComment.getComment().isPresent()) {
      throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, 
          "The versioncomment cannot have an empty value in the current configuration");
    }
    return true;
  }

}
