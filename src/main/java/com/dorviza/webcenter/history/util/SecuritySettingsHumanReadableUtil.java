/*
 * Turns a forward-approval user filter code into its history label. Codes 0 to 2 get names, and
 * any other code comes back as its digits, so 5 gives "5".
 */
package com.dorviza.webcenter.history.util;

public class SecuritySettingsHumanReadableUtil {

  public static String getAllowForwardApprovalLimitedUsersRegUserFilter(short filterCode) {
    switch (filterCode) {
      case 0:
        return "Any Visible User(s)";
      case 1:
        return "User(s) in the same Project";
      case 2:
        return "User(s) in the same Approval scope";
      default:
        return filterCode + "";
    }
  }
}
