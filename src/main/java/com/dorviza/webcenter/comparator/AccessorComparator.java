package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.filestore.Accessor;

import java.util.Objects;

/**
 * Compares two states of a storage accessor; each handler is called only for a property that
 * differs. The configuration differs when the new state reports changed values against the old.
 */
public interface AccessorComparator extends ConfigurationComparator<Accessor> {

	@Override
	default void compare(Accessor obj1, Accessor obj2) {
		if (!Objects.equals(obj1.getHumanReadableName(), obj2.getHumanReadableName())) handleNameDifference(obj1, obj2);
		if (obj1.isReadOnly() != obj2.isReadOnly()) handleReadOnlyDifference(obj1, obj2);
		if (!obj2.getAuditTrailConfigVals(obj1).getValsMap().isEmpty()) handleConfigDifference(obj1, obj2);
	}

	void handleNameDifference(Accessor obj1, Accessor obj2);

	void handleReadOnlyDifference(Accessor obj1, Accessor obj2);

	void handleConfigDifference(Accessor obj1, Accessor obj2);
}
