/*
 * Base for events about a single group; it keeps the group and an import flag next to the context,
 * operator and event ID that go to EBEvent, and uses the group's object ID as its group ID.
 */
package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class GroupEvent extends EBEvent {
  
  private static final long serialVersionUID = 1L;
  
  @Mandatory
  private Group group;
  
  private boolean isImport;
  
  protected GroupEvent(AppContext context, Operator operator, Group group, String eventID, boolean isImport) {
    super(context, operator, eventID);
    this.group = group;
    this.isImport = isImport;
  }
  

  /**
   * Dereferences the group, so the group must be non-null here.
   */
  public String getGroupID() {
    return this.group.getObjectID();
  }
  
  public Group getGroup() {
    return this.group;
  }
  
  /**
   * Always null, since a group event carries no user.
   */
  @Override
  public String getUserID() {
    return null;
  }
  
  public boolean isImport() {
    return isImport;
  }
}
