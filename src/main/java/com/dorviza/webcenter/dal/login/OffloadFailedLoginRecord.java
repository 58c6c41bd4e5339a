/*
 * Failed login record that also carries the SSO instance name, which
 * FailedLoginRecordDB.offloadDefinition fills from the joined SSO table.
 */
package com.dorviza.webcenter.dal.login;

import com.dorviza.webcenter.src.root.FailedLoginRecord;

public class OffloadFailedLoginRecord extends FailedLoginRecord {

  private static final long serialVersionUID = 1;

  private String ssoName;

  public String getSsoName() {
    return ssoName;
  }

  public void setSsoName(String ssoName) {
    this.ssoName = ssoName;
  }
}
