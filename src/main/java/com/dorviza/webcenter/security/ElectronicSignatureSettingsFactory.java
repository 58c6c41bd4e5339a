/*
 * Decides how an electronic signature rechecks the signer. It turns the access control object's
 * SSO recheck type, a profile-default feature flag and the password settings into an
 * ElectronicSignatureSettings. Without a required password the result is NONE. Otherwise the
 * checks run in a fixed order and the first match wins: blocked signing gives ERROR, EXTERNAL is
 * passed through, and NONE without an alternative password gives NONE. Every other case gets
 * settings that carry a username-retype decision and the autocomplete choice.
 */
package com.dorviza.webcenter.security;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.PasswordSettings;

public class ElectronicSignatureSettingsFactory {
  
  public static ElectronicSignatureSettings create(AccessControlObject aco, boolean isPasswordRequired, boolean isAlternativePasswordAllowed, PasswordSettings.RequireUserNameRetype requireUsernameRetype, boolean isAutoCompleteAllowed) {

    if (isPasswordRequired) {
      if (isDigitalSigningBlocked(aco)) {
        return new ElectronicSignatureSettings(SSOPasswordRecheckType.ERROR);
      }

      if (aco.getSSOPasswordRecheckType() == SSOPasswordRecheckType.EXTERNAL) {
        return new ElectronicSignatureSettings(SSOPasswordRecheckType.EXTERNAL);
      }

      if (aco.getSSOPasswordRecheckType() == SSOPasswordRecheckType.NONE && !isAlternativePasswordAllowed) {
        return new ElectronicSignatureSettings(SSOPasswordRecheckType.NONE);
      }

      // Any retype value other than ALWAYS or JUST_ONCE leaves this false. JUST_ONCE asks for the
      // username only if the user has not already confirmed it.
      boolean recheckUsername = false;
      if (requireUsernameRetype == PasswordSettings.RequireUserNameRetype.ALWAYS) {
        recheckUsername = true;
      } else if (requireUsernameRetype == PasswordSettings.RequireUserNameRetype.JUST_ONCE) {
        recheckUsername = !aco.getUserAlreadyConfirmedUserName();
      }

      return new ElectronicSignatureSettings(recheckUsername, isAutoCompleteAllowed);
      
    } else {
      
      return new ElectronicSignatureSettings(SSOPasswordRecheckType.NONE);
    }
 
  }

  /**
   * An ERROR recheck type blocks signing only while the feature flag is off. With the flag on, an
   * ERROR type matches none of the later checks in create and reaches the username-based settings.
   */
  private static boolean isDigitalSigningBlocked(AccessControlObject aco) {
    boolean isErrorRecheckType = aco.getSSOPasswordRecheckType() == SSOPasswordRecheckType.ERROR;
    boolean isProfileDefaultFlagActive = ProfileDefaultFeatureFlags.WC_ALLOW_DIGITAL_SIGNATURES_FOR_TOKEN_AUTHENTICATED_USERS.value();
    return isErrorRecheckType && !isProfileDefaultFlagActive;
  }
  
}
