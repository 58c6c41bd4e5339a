/*
 * Checks the name, description, base URL, authentication method, timeout and configurations of two
 * external API definitions, calling a handler for each property that differs.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.externalapi.ExternalAPI;

import java.util.Objects;

/**
 * Compares two external API definitions; each handler is called only for a property that differs.
 */
public interface ExternalAPIComparator extends ConfigurationComparator<ExternalAPI> {

	/**
	 * Both definitions must be non-null. The timeout is compared with !=, and everything else with
	 * null-safe Objects.equals; for the configurations, the result depends on how that type
	 * defines equals.
	 */
	@Override
	default void compare(ExternalAPI obj1, ExternalAPI obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) handleDescriptionDifference(obj1, obj2);
		if (!Objects.equals(obj1.getBaseUrl(), obj2.getBaseUrl())) handleBaseUrlDifference(obj1, obj2);
		// A changed authentication method is reported through handleMethodDifference, not through
		// a handler named after authentication.
		if (!Objects.equals(obj1.getAuthenticationMethod(), obj2.getAuthenticationMethod())) handleMethodDifference(obj1, obj2);
		if (obj1.getTimeout() != obj2.getTimeout()) handleTimeoutDifference(obj1, obj2);
		if (!Objects.equals(obj1.getConfigurations(), obj2.getConfigurations())) handleConfigurationDifference(obj1, obj2);
	}

	void handleNameDifference(ExternalAPI obj1, ExternalAPI obj2);

	void handleDescriptionDifference(ExternalAPI obj1, ExternalAPI obj2);

	void handleBaseUrlDifference(ExternalAPI obj1, ExternalAPI obj2);

	void handleMethodDifference(ExternalAPI obj1, ExternalAPI obj2);

	void handleTimeoutDifference(ExternalAPI obj1, ExternalAPI obj2);

	void handleConfigurationDifference(ExternalAPI obj1, ExternalAPI obj2);
}
