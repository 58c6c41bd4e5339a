package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.filestore.ViewCacheAccessor;

/**
 * Compares two states of the view cache accessor: its location, as the new state reports changed
 * values against the old, and its maximum size.
 */
public interface ViewCacheAccessorComparator extends ConfigurationComparator<ViewCacheAccessor> {

	@Override
	default void compare(ViewCacheAccessor obj1, ViewCacheAccessor obj2) {
		if (!obj2.getAuditTrailConfigVals(obj1).getValsMap().isEmpty()) handleLocationDifference(obj1, obj2);
		if (obj1.getMaxCacheSize() != obj2.getMaxCacheSize()) handleMaxSizeDifference(obj1, obj2);
	}

	void handleLocationDifference(ViewCacheAccessor obj1, ViewCacheAccessor obj2);

	void handleMaxSizeDifference(ViewCacheAccessor obj1, ViewCacheAccessor obj2);
}
