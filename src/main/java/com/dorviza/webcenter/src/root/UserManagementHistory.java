/*
 * A history record that adds an event user ID string, reset to empty by clear.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class UserManagementHistory extends HistoryRecord implements Serializable
{ 
  protected String _EventUserID = "";
  
  public UserManagementHistory() 
  {
    super();
  }

  public void clear() {
    super.clear();
    _EventUserID = "";
  }
  
  
  public String getEventUserID() {
    return _EventUserID;
  }
  
  public void setEventUserID(String userID) {
    if (null == userID) return;
    // Null is ignored, and an equal ID leaves _Modified untouched, so only a real change marks the
    // record modified.
    if ( 0 != userID.compareTo(_EventUserID) ) {
      _EventUserID = userID;
      _Modified = true;
    }
  }

  
}
