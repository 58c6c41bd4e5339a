/*
 * Gives each username-retype requirement the readable label used in settings history, and returns
 * null for any value outside the three listed cases.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.src.root.PasswordSettings;

public class PasswordSettingsHumanReadableUtil {

  public static String getPasswordSettingString(PasswordSettings.RequireUserNameRetype pwdSetting) {
    switch (pwdSetting) {
      case NO:
        return "Only require password";
      case JUST_ONCE:
        return "Always require password and username once";
      case ALWAYS:
        return "Always require password and username";
      default:
        return null;
    }
  }
}
