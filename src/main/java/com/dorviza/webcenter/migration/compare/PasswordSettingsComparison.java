/*
 * Records differences between a source and a target set of password settings for a migration
 * comparison. The ten keys in fields are registered on the difference collection when it is built.
 * Each handler, called through the PasswordSettingsComparator contract, reports one of those keys
 * with the matching value read from both sides. Most values are passed as the getters return them,
 * but the user-name retype setting is first turned into a readable string. Handler key strings
 * must match the entries in fields exactly, since that array is what the collection is set up
 * with.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.PasswordSettingsComparator;
import com.dorviza.webcenter.history.util.PasswordSettingsHumanReadableUtil;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.PasswordSettings;

public class PasswordSettingsComparison extends ConfigComparison<PasswordSettings> implements PasswordSettingsComparator {

	/**
	 * Keys registered by createDifferences; each one is used by exactly one handler below, so
	 * adding a setting means adding both an entry here and a handler with the same string.
	 */
	public static final String[] fields = {
		"MINIMUM_PASSWORD_LENGTH",
		"ENFORCE_PASSWORD_HISTORY",
		"PASSWORD_MAX_AGE",
		"MAX_CONSECUTIVE_FAILED_LOGINS_ENABLED",
		"MAX_CONSECUTIVE_FAILED_LOGINS",
		"COMPLEX_PASSWORDS_REQUIRED",
		"APPROVAL_PASSWORD_REQUIRED",
		"USERNAME_RETYPE",
		"ALTERNATIVE_PASSWORD_ALLOWED",
		"SIGNATURE_AUTOCOMPLETE_ENABLED"
	};

	public PasswordSettingsComparison(PasswordSettings source, PasswordSettings target) {
		super(source, target);
	}

	@Override
	protected DifferenceCollection createDifferences() {
		// Builds on the base collection and then declares this type's keys, so the base setup runs
		// first.
		DifferenceCollection coll = super.createDifferences();
		coll.addFields(fields);
		return coll;
	}

	@Override
	public void handleMinimumPasswordLengthDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("MINIMUM_PASSWORD_LENGTH", source.getMinimumPasswordLength(), target.getMinimumPasswordLength());
	}

	@Override
	public void handleEnforcedPasswordHistoryDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("ENFORCE_PASSWORD_HISTORY", source.getEnforcedPasswordHistory(),
				target.getEnforcedPasswordHistory());
	}

	@Override
	public void handleMaxPasswordAgeDaysDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("PASSWORD_MAX_AGE", source.getMaxPasswordAgeDays(), target.getMaxPasswordAgeDays());
	}

	@Override
	public void handleMaxConsecutiveFailedLoginsEnabledDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("MAX_CONSECUTIVE_FAILED_LOGINS_ENABLED", source.isMaxConsecutiveFailedLoginsEnabled(),
				target.isMaxConsecutiveFailedLoginsEnabled());
	}

	@Override
	public void handleMaxConsecutiveFailedLoginsDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("MAX_CONSECUTIVE_FAILED_LOGINS", source.getMaxConsecutiveFailedLogins(),
				target.getMaxConsecutiveFailedLogins());
	}

	@Override
	public void handleComplexPasswordsRequiredDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("COMPLEX_PASSWORDS_REQUIRED", source.isComplexPasswordRequired(),
				target.isComplexPasswordRequired());
	}

	@Override
	public void handleApprovalPasswordRequiredDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("APPROVAL_PASSWORD_REQUIRED", source.isApprovalPasswordRequired(),
				target.isApprovalPasswordRequired());
	}

	@Override
	public void handleRequireUserNameRetypeDifference(PasswordSettings source, PasswordSettings target) {
		// Both sides are converted with the same helper before being recorded, so the entry holds
		// display text rather than the raw retype value.
		addDifference("USERNAME_RETYPE",
				PasswordSettingsHumanReadableUtil.getPasswordSettingString(source.getRequireUserNameRetype()),
				PasswordSettingsHumanReadableUtil.getPasswordSettingString(target.getRequireUserNameRetype()));
	}

	@Override
	public void handleAlternativePasswordAllowedDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("ALTERNATIVE_PASSWORD_ALLOWED", source.isAlternativePasswordAllowed(),
				target.isAlternativePasswordAllowed());
	}

	@Override
	public void handleSignatureAutoCompleteEnabledDifference(PasswordSettings source, PasswordSettings target) {
		addDifference("SIGNATURE_AUTOCOMPLETE_ENABLED", source.isSignatureAutoCompleteEnabled(),
				target.isSignatureAutoCompleteEnabled());
	}

}
