/*
 * Holds the password policy: some flags are kept as strings and some values as typed fields. The
 * defaults are set twice, by the field initializers and again in clear(). The value setters raise
 * the inherited _Modified flag. The complexity and history setters also raise a separate change
 * flag, but only when the value really differs. checkPassword reads the complexity flag and the
 * minimum length to accept or reject a candidate password.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The password rules (table password_settings, one name/value row each): complexity, age,
 * history, failed-login blocking and what an electronic signature asks for.
 */
public class PasswordSettings extends BaseObject implements Serializable {

	/** What a signature asks for besides the password: nothing, the user name once, or always. */
	public enum RequireUserNameRetype {
		/**
		 * The int values 0, 1 and 2 are what getIntValue and valueOf exchange, so they must stay
		 * distinct for valueOf to find the right constant.
		 */
		NO(0), JUST_ONCE(1), ALWAYS(2);

		private final int _intValue;

		RequireUserNameRetype(int intValue) {
			_intValue = intValue;
		}

		public int getIntValue() {
			return _intValue;
		}

		/** The constant of that value; NO for an unknown one. */
		public static RequireUserNameRetype valueOf(int intValue) {
			// This is a linear scan over the constants: valueOf(2) returns ALWAYS, while
			// valueOf(5) matches nothing and falls through.
			for (RequireUserNameRetype value : values()) {
				if (value._intValue == intValue) {
					return value;
				}
			}
			return NO;
		}
	}

	/**
	 * Complexity counts as on for any value but "0", while the approval and alternative flags go
	 * through isSet, so a stored "yes" turns complexity on but leaves those two off.
	 */
	protected String _ComplexPasswordsRequired = "0";
	protected String _MaxPasswordAgeDays = "-1";
	protected String _ApprovalPasswordRequired = "0";
	protected String _AllowAlternativePassword = "0";
	protected boolean _MaxConsecutiveFailedLoginsEnabled = false;
	protected int _MaxConsecutiveFailedLogins = 0;
	protected int _MinimumPasswordLength = 0;
	protected int _EnforcedPasswordHistory = 0;
	protected RequireUserNameRetype _RequireUserNameRetype = RequireUserNameRetype.NO;
	protected boolean _SignatureAutoCompleteEnabled = false;
	/**
	 * These change flags are separate from _Modified and only setters raise them; clear() resets
	 * both, and only the complexity one has its own reset setter.
	 */
	protected boolean _ComplexPasswordsRequiredModified = false;
	protected boolean _EnforcedPasswordModified = false;

	public PasswordSettings() {
	}

	@Override
	public void clear() {
		// The base fields are reset first, then each field returns to the same default as its
		// initializer, so a new default must be changed in both places.
		super.clear();
		_ComplexPasswordsRequired = "0";
		_MaxPasswordAgeDays = "-1";
		_ApprovalPasswordRequired = "0";
		_AllowAlternativePassword = "0";
		_MaxConsecutiveFailedLoginsEnabled = false;
		_MaxConsecutiveFailedLogins = 0;
		_MinimumPasswordLength = 0;
		_EnforcedPasswordHistory = 0;
		_RequireUserNameRetype = RequireUserNameRetype.NO;
		_SignatureAutoCompleteEnabled = false;
		_ComplexPasswordsRequiredModified = false;
		_EnforcedPasswordModified = false;
	}

	private static boolean isSet(String flag) {
		// Only "1" or "true" in any case counts; "TRUE" gives true, "yes" gives false, and null
		// gives false because equals is called on the literal.
		return "1".equals(flag) || "true".equalsIgnoreCase(flag);
	}

	/**
	 * Whether the password is allowed for the user. Without the complexity rule any non-empty
	 * password is; with it, it needs the minimum length, an upper-case letter, a lower-case
	 * letter and a digit, and must not contain the login name.
	 */
	public boolean checkPassword(User user, String password) {
		// Null or empty is rejected even when complexity is off.
		if (password == null || password.isEmpty()) {
			return false;
		}
		if (!isComplexPasswordRequired()) {
			return true;
		}
		// The minimum length applies only under the complexity rule; with the default of 0 any
		// length passes.
		if (password.length() < _MinimumPasswordLength) {
			return false;
		}
		// The login name check ignores case, so user "jsmith" rejects "XJSmith9a"; it is skipped
		// when the user or the name is null or empty.
		if (user != null && user.getName() != null && !user.getName().isEmpty()
				&& password.toLowerCase().contains(user.getName().toLowerCase())) {
			return false;
		}
		// Three separate passes over the UTF-16 chars: "Abcdef12" passes, "abcdef12" fails for
		// lack of an upper-case letter.
		return password.chars().anyMatch(Character::isUpperCase)
				&& password.chars().anyMatch(Character::isLowerCase)
				&& password.chars().anyMatch(Character::isDigit);
	}

	/** Any value but "0" requires complex passwords. */
	public boolean isComplexPasswordRequired() {
		return !"0".equals(_ComplexPasswordsRequired);
	}

	public String getComplexPasswordsRequired() {
		return _ComplexPasswordsRequired;
	}

	public void setComplexPasswordsRequired(String value) {
		// Objects.equals tolerates null, and setting the same value leaves the change flag as it
		// was instead of clearing it, while _Modified is raised either way.
		if (!java.util.Objects.equals(_ComplexPasswordsRequired, value)) {
			_ComplexPasswordsRequiredModified = true;
		}
		_ComplexPasswordsRequired = value;
		_Modified = true;
	}

	public boolean isComplexPasswordsRequiredModified() {
		return _ComplexPasswordsRequiredModified;
	}

	public void setComplexPasswordsRequiredModified(boolean modified) {
		_ComplexPasswordsRequiredModified = modified;
	}

	/** Days a password stays valid, "-1" for no limit. */
	public String getMaxPasswordAgeDays() {
		return _MaxPasswordAgeDays;
	}

	public void setMaxPasswordAgeDays(String value) {
		_MaxPasswordAgeDays = value;
		_Modified = true;
	}

	public boolean isApprovalPasswordRequired() {
		return isSet(_ApprovalPasswordRequired);
	}

	public String getApprovalPasswordRequired() {
		return _ApprovalPasswordRequired;
	}

	public void setApprovalPasswordRequired(String value) {
		_ApprovalPasswordRequired = value;
		_Modified = true;
	}

	public boolean isAlternativePasswordAllowed() {
		return isSet(_AllowAlternativePassword);
	}

	public String getAllowAlternativePassword() {
		return _AllowAlternativePassword;
	}

	public void setAllowAlternativePassword(String value) {
		_AllowAlternativePassword = value;
		_Modified = true;
	}

	public boolean isMaxConsecutiveFailedLoginsEnabled() {
		return _MaxConsecutiveFailedLoginsEnabled;
	}

	public void setMaxConsecutiveFailedLoginsEnabled(boolean enabled) {
		_MaxConsecutiveFailedLoginsEnabled = enabled;
		_Modified = true;
	}

	public int getMaxConsecutiveFailedLogins() {
		return _MaxConsecutiveFailedLogins;
	}

	public void setMaxConsecutiveFailedLogins(int value) {
		_MaxConsecutiveFailedLogins = value;
		_Modified = true;
	}

	public int getMinimumPasswordLength() {
		return _MinimumPasswordLength;
	}

	public void setMinimumPasswordLength(int value) {
		_MinimumPasswordLength = value;
		_Modified = true;
	}

	/** How many earlier passwords may not be used again. */
	public int getEnforcedPasswordHistory() {
		return _EnforcedPasswordHistory;
	}

	public void setEnforcedPasswordHistory(int value) {
		// A change is recorded only when the number differs; an equal value still marks the object
		// modified.
		if (_EnforcedPasswordHistory != value) {
			_EnforcedPasswordModified = true;
		}
		_EnforcedPasswordHistory = value;
		_Modified = true;
	}

	public boolean getEnforcedPasswordModified() {
		return _EnforcedPasswordModified;
	}

	public RequireUserNameRetype getRequireUserNameRetype() {
		return _RequireUserNameRetype;
	}

	public void setRequireUserNameRetype(int value) {
		// An unknown int silently becomes NO through valueOf.
		_RequireUserNameRetype = RequireUserNameRetype.valueOf(value);
		_Modified = true;
	}

	public boolean isSignatureAutoCompleteEnabled() {
		return _SignatureAutoCompleteEnabled;
	}

	public void setSignatureAutoCompleteEnabled(boolean enabled) {
		_SignatureAutoCompleteEnabled = enabled;
		_Modified = true;
	}
}
