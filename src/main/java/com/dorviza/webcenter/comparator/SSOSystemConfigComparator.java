package com.dorviza.webcenter.comparator;

import com.dorviza.wcr.sso.mgmt.SSOSystemConfig;

import java.util.Objects;

/**
 * Compares two single sign-on system settings; the handler is called only when they differ.
 */
public interface SSOSystemConfigComparator extends ConfigurationComparator<SSOSystemConfig> {

	@Override
	default void compare(SSOSystemConfig obj1, SSOSystemConfig obj2) {
		if (obj1.isAllowPmChange() != obj2.isAllowPmChange()) handleAllowPmChangeDifference(obj1, obj2);
	}

	void handleAllowPmChangeDifference(SSOSystemConfig obj1, SSOSystemConfig obj2);
}
