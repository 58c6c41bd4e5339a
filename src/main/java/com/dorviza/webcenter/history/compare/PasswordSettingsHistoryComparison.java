/*
 * Records changes to password and signature settings as history lines, one dashed line per
 * overridden handler on the inherited builder hsb. Count-like fields go through
 * HistoryUtil.getGenericFieldChangeString, and each value is turned into a string by concatenating
 * it with "". Boolean settings are described only by their new value, and an if picks the wording.
 * The max password age handler treats the string "-1" specially on both sides, printing a fixed
 * sentence or the word "never" in its place.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.PasswordSettingsComparator;
import com.dorviza.webcenter.history.util.PasswordSettingsHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.PasswordSettings;

import java.util.Objects;
import java.util.Optional;

public class PasswordSettingsHistoryComparison extends HistoryComparison<PasswordSettings> implements PasswordSettingsComparator {

    public PasswordSettingsHistoryComparison(PasswordSettings oldValue, PasswordSettings newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    public void handleMinimumPasswordLengthDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        // Concatenating with "" converts whatever type the getter returns into text for the
        // supplier.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
                "Minimum password length", () -> oldPwdSetting.getMinimumPasswordLength() + "",
                () -> newPwdSetting.getMinimumPasswordLength() + ""));
    }

    @Override
    public void handleEnforcedPasswordHistoryDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        // The unit " passwords" is appended after the generic change string, outside the supplier
        // values.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("Enforce password history",
                        () -> oldPwdSetting.getEnforcedPasswordHistory() + "",
                        () -> newPwdSetting.getEnforcedPasswordHistory() + "")).append(" passwords");
    }

    @Override
    public void handleMaxPasswordAgeDaysDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        // When the new value is "-1", a fixed sentence is written and the old period is not shown.
        // Otherwise an old "-1" is shown as "never": a change from "-1" to "90" passes "never" and
        // "90" to the change string, followed by " days".
        if (Objects.equals("-1", newPwdSetting.getMaxPasswordAgeDays())) {
            hsb.addNewLineWithDash().append("Passwords never expire");
        } else {
            hsb.addNewLineWithDash().append(
                    HistoryUtil.getGenericFieldChangeString("Password expiration period",
                            () -> Objects.equals("-1", oldPwdSetting.getMaxPasswordAgeDays()) ? "never" :
                                    oldPwdSetting.getMaxPasswordAgeDays(),
                            () -> newPwdSetting.getMaxPasswordAgeDays())).append(" days");
        }
    }

    @Override
    public void handleMaxConsecutiveFailedLoginsEnabledDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        // Only the new flag decides the sentence; the old flag is not read.
        if (!newPwdSetting.isMaxConsecutiveFailedLoginsEnabled()) {
            hsb.addNewLineWithDash().append(
                    "Authentication is never blocked after failed consecutive login attempts");
        } else {
            hsb.addNewLineWithDash().append(
                    "Authentication is blocked after failed consecutive login attempts");
        }
    }

    @Override
    public void handleMaxConsecutiveFailedLoginsDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        // The limit values are stringified the same way as the other counts.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString(
                        "Maximum amount of failed consecutive login attempts before blocking authentication",
                        () -> oldPwdSetting.getMaxConsecutiveFailedLogins() + "",
                        () -> newPwdSetting.getMaxConsecutiveFailedLogins() + ""));
    }

    @Override
    public void handleComplexPasswordsRequiredDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        // Complexity wording depends only on the new setting, as with the other flags.
        if (newPwdSetting.isComplexPasswordRequired()) {
            hsb.addNewLineWithDash().append("Passwords must meet complexity requirements");
        } else {
            hsb.addNewLineWithDash().append("Passwords do not need to meet complexity requirements");
        }
    }

    @Override
    public void handleApprovalPasswordRequiredDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        hsb.addNewLineWithDash().append("It is ");
        // A false new value inserts "not " into the fixed sentence.
        if (!newPwdSetting.isApprovalPasswordRequired()) {
            hsb.append("not ");
        }
        hsb.append("required to provide a signature for Approval actions");
    }

    @Override
    public void handleRequireUserNameRetypeDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        // The stored option is mapped to its label for both the old and the new setting.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("Signature settings",
                        () -> PasswordSettingsHumanReadableUtil.getPasswordSettingString(oldPwdSetting.getRequireUserNameRetype()),
                        () -> PasswordSettingsHumanReadableUtil.getPasswordSettingString(newPwdSetting.getRequireUserNameRetype())));
    }

    @Override
    public void handleAlternativePasswordAllowedDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        hsb.addNewLineWithDash().append("Alternative passwords for Approval actions and Tasks are ");
        // A false new value inserts "not " before "allowed".
        if (!newPwdSetting.isAlternativePasswordAllowed()) {
            hsb.append("not ");
        }
        hsb.append("allowed");
    }

    @Override
    public void handleSignatureAutoCompleteEnabledDifference(PasswordSettings oldPwdSetting, PasswordSettings newPwdSetting) {
        hsb.addNewLineWithDash().append("Autocompletion of the browser for authorization fields is ");
        // A false new value is described as "blocked" rather than as disabled.
        if (newPwdSetting.isSignatureAutoCompleteEnabled()) {
            hsb.append("enabled");
        } else {
            hsb.append("blocked");
        }
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }


}
