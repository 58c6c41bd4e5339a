/*
 * Session tracker row extended with the user's name and the SSO instance name.
 * SessionTrackerDB.offloadDefinition fills both from left-joined tables, and each is null when no
 * row matches.
 */
package com.dorviza.webcenter.dal.login;

import com.dorviza.webcenter.src.root.SessionTracker;

public class OffloadSessionTracker extends SessionTracker {

  private static final long serialVersionUID = 1;

  private String userName;
  private String ssoName;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getSsoName() {
    return ssoName;
  }

  public void setSsoName(String ssoName) {
    this.ssoName = ssoName;
  }
}
