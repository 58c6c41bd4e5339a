/*
 * Supplies a default compare that checks name, priority, three flags, the allow value and the
 * config in that order, calling one handler per property that differs.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;

import java.util.Arrays;
import java.util.Objects;

/**
 * Compares two states of an SSO instance; each handler is called only for a property that differs.
 */
public interface SSOInstanceConfigRecordComparator extends ConfigurationComparator<SSOInstanceConfigRecord> {

	@Override
	default void compare(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		// Priority goes through Objects.equals, so a null priority on both sides is not reported.
		if (!Objects.equals(obj1.getPriority(), obj2.getPriority())) handlePriorityDifference(obj1, obj2);
		if (obj1.isEnabled() != obj2.isEnabled()) handleEnabledDifference(obj1, obj2);
		if (obj1.isListed() != obj2.isListed()) handleListedDifference(obj1, obj2);
		if (obj1.isBypass() != obj2.isBypass()) handleBypassDifference(obj1, obj2);
		if (obj1.getAllow() != obj2.getAllow()) handleAllowDifference(obj1, obj2);
		// Config is compared with Arrays.equals, which matches element by element rather than by
		// array identity; two null arrays match, and arrays of different length always differ.
		if (!Arrays.equals(obj1.getConfig(), obj2.getConfig())) handleConfigDifference(obj1, obj2);
	}

	void handleNameDifference(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2);

	void handlePriorityDifference(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2);

	void handleEnabledDifference(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2);

	void handleListedDifference(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2);

	void handleBypassDifference(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2);

	void handleAllowDifference(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2);

	void handleConfigDifference(SSOInstanceConfigRecord obj1, SSOInstanceConfigRecord obj2);
}
