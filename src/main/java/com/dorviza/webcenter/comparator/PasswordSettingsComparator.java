/*
 * Finds which password and login settings differ between two settings objects and reports each
 * difference through a dedicated abstract handler, always passing both objects in their original
 * order. compare runs ten checks in a fixed sequence that does not follow the order in which the
 * handlers are declared. One check is conditional: the user name retype setting is compared only
 * when the second object requires an approval password.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.PasswordSettings;

import java.util.Objects;

public interface PasswordSettingsComparator extends ConfigurationComparator<PasswordSettings> {

  @Override
  default void compare(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2) {

    if (!Objects.equals(passwordSettings2.getComplexPasswordsRequired(), passwordSettings1.getComplexPasswordsRequired())) {
      handleComplexPasswordsRequiredDifference(passwordSettings1, passwordSettings2);
    }

    if (passwordSettings2.getMinimumPasswordLength() != passwordSettings1.getMinimumPasswordLength()) {
      handleMinimumPasswordLengthDifference(passwordSettings1, passwordSettings2);
    }

    if (passwordSettings2.getEnforcedPasswordHistory() != passwordSettings1.getEnforcedPasswordHistory()) {
      handleEnforcedPasswordHistoryDifference(passwordSettings1, passwordSettings2);
    }

    if (!Objects.equals(passwordSettings2.getMaxPasswordAgeDays(), passwordSettings1.getMaxPasswordAgeDays())) {
      handleMaxPasswordAgeDaysDifference(passwordSettings1, passwordSettings2);
    }

    if (passwordSettings2.isMaxConsecutiveFailedLoginsEnabled() != passwordSettings1.isMaxConsecutiveFailedLoginsEnabled()) {
      handleMaxConsecutiveFailedLoginsEnabledDifference(passwordSettings1, passwordSettings2);
    }

    if (passwordSettings2.getMaxConsecutiveFailedLogins() != passwordSettings1.getMaxConsecutiveFailedLogins()) {
      handleMaxConsecutiveFailedLoginsDifference(passwordSettings1, passwordSettings2);
    }

    if (passwordSettings2.isApprovalPasswordRequired() != passwordSettings1.isApprovalPasswordRequired()) {
      handleApprovalPasswordRequiredDifference(passwordSettings1, passwordSettings2);
    }

    // The user name retype setting only matters when an approval password is required
    if (passwordSettings2.isApprovalPasswordRequired()) {
      // The gate reads only the second object: with approval required true in the second and false
      // in the first, both the approval and retype handlers can fire, but with it false in the
      // second and true in the first, only the approval handler fires and a retype difference goes
      // unreported.
      if (passwordSettings2.getRequireUserNameRetype() != passwordSettings1.getRequireUserNameRetype()) {
        handleRequireUserNameRetypeDifference(passwordSettings1, passwordSettings2);
      }
    }

    if (passwordSettings2.isAlternativePasswordAllowed() != passwordSettings1.isAlternativePasswordAllowed()) {
      handleAlternativePasswordAllowedDifference(passwordSettings1, passwordSettings2);
    }

    if (passwordSettings2.isSignatureAutoCompleteEnabled() != passwordSettings1.isSignatureAutoCompleteEnabled()) {
      handleSignatureAutoCompleteEnabledDifference(passwordSettings1, passwordSettings2);
    }
  }

  /**
   * Handlers receive both whole settings objects, not the differing values, so each implementation
   * reads the field it needs from them.
   */
  void handleMinimumPasswordLengthDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleEnforcedPasswordHistoryDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleMaxPasswordAgeDaysDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleMaxConsecutiveFailedLoginsEnabledDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleMaxConsecutiveFailedLoginsDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleComplexPasswordsRequiredDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleApprovalPasswordRequiredDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  /**
   * Only reached when the second settings object requires an approval password, so an
   * implementation may rely on that.
   */
  void handleRequireUserNameRetypeDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleAlternativePasswordAllowedDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);

  void handleSignatureAutoCompleteEnabledDifference(final PasswordSettings passwordSettings1, final PasswordSettings passwordSettings2);
}
