/*
 * Compares two e-mail server configurations field by field: enabled, debug, host URL, port, from
 * address, TLS version, authenticate, username and password. All nine checks always run, so
 * several handlers can fire for one pair. Primitive flags are compared with != and other values
 * with null-safe Objects.equals. Implementers decide what each difference means.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.mail.EmailConfig;

import java.util.Objects;

/**
 * 
 * Interface to compare the e-mail server configuration.
 * 
 */
public interface EmailConfigComparator extends ConfigurationComparator<EmailConfig> {

	/**
	 * 
	 * Perform a comparison for the given source and target objects, calling other
	 * interface methods as required.
	 * 
	 * @param obj1 the first object
	 * @param obj2 the second object
	 */
	@Override
	default void compare(EmailConfig obj1, EmailConfig obj2) {
		// No check returns early, so a disabled configuration is still compared on every other
		// field.
		if (obj1.isEnabled() != obj2.isEnabled()) {
			handleEnabledDifference(obj1, obj2);
		}
		if(obj1.isDebug() != obj2.isDebug()) {
			handleDebugDifference(obj1, obj2);
		}
		// Objects.equals treats two nulls as equal but a null and an empty string as different, so
		// an empty host URL against a missing one is reported.
		if (!Objects.equals(obj1.getHostUrl(), obj2.getHostUrl())) {
			handleHostUrlDifference(obj1, obj2);
		}
		if(obj1.getHostPort() != obj2.getHostPort()) {
			handleHostPortDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getFromAddress(), obj2.getFromAddress())) {
			handleFromAddressDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getTLSVersion(), obj2.getTLSVersion())) {
			handleTLSVersionDifference(obj1, obj2);
		}
		if(obj1.isAuthenticate() != obj2.isAuthenticate()) {
			handleAuthenticateDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getUsername(), obj2.getUsername())) {
			handleUsernameDifference(obj1, obj2);
		}
		// The password is compared like any other value, so the handler receives both full
		// configurations, including both passwords.
		if (!Objects.equals(obj1.getPassword(), obj2.getPassword())) {
			handlePasswordDifference(obj1, obj2);
		}
	}

	/**
	 * Each handler gets both whole objects rather than the differing values, so it must read the
	 * field again itself.
	 */
	void handleEnabledDifference(EmailConfig obj1, EmailConfig obj2);

	void handleDebugDifference(EmailConfig obj1, EmailConfig obj2);

	void handleHostUrlDifference(EmailConfig obj1, EmailConfig obj2);

	void handleHostPortDifference(EmailConfig obj1, EmailConfig obj2);

	void handleFromAddressDifference(EmailConfig obj1, EmailConfig obj2);

	void handleTLSVersionDifference(EmailConfig obj1, EmailConfig obj2);

	void handleAuthenticateDifference(EmailConfig obj1, EmailConfig obj2);

	void handleUsernameDifference(EmailConfig obj1, EmailConfig obj2);

	void handlePasswordDifference(EmailConfig obj1, EmailConfig obj2);

}
