/*
 * Supplies a default compare that checks name, document type ID, extensions, metadata and priority
 * in that order and calls the matching handler for each one that differs.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.document.RegistrationOption;

import java.util.Objects;

/**
 * Compares two registration options; each handler is called only for a property that differs.
 */
public interface RegistrationOptionComparator extends ConfigurationComparator<RegistrationOption> {

	@Override
	default void compare(RegistrationOption obj1, RegistrationOption obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		// The document type is compared by ID, and null IDs on both sides count as equal.
		if (!Objects.equals(obj1.getDocTypeId(), obj2.getDocTypeId())) handleDocTypeDifference(obj1, obj2);
		// Extensions and metadata are compared whole with Objects.equals, so the handler gets both
		// options and must work out for itself which entries changed.
		if (!Objects.equals(obj1.getExtensions(), obj2.getExtensions())) handleExtensionDifference(obj1, obj2);
		if (!Objects.equals(obj1.getMetadata(), obj2.getMetadata())) handleMetadataDifference(obj1, obj2);
		if (obj1.getPriority() != obj2.getPriority()) handlePriorityDifference(obj1, obj2);
	}

	void handleNameDifference(RegistrationOption obj1, RegistrationOption obj2);

	void handleDocTypeDifference(RegistrationOption obj1, RegistrationOption obj2);

	void handleExtensionDifference(RegistrationOption obj1, RegistrationOption obj2);

	void handleMetadataDifference(RegistrationOption obj1, RegistrationOption obj2);

	void handlePriorityDifference(RegistrationOption obj1, RegistrationOption obj2);
}
