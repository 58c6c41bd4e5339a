package com.dorviza.webcenter.logconfig;

import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.dorviza.webcenter.src.root.ProfileFields;

/**
 * The site's log settings, stored as typed profile defaults: how many days the zipped server logs
 * are kept before the daily clean-up deletes them.
 */
public class LogSystemConfig extends TypeAwareProperties {

	private static final long serialVersionUID = 1L;

	private static final int defaultLogMaxAgeDays = 30;

	/**
	 * The key is seeded with its default, so it exists before any stored value is applied.
	 */
	public LogSystemConfig() {
		put(ProfileFields.LOG_MAX_AGE_DAYS, defaultLogMaxAgeDays);
	}

	public int getLogMaxAgeDays() {
		return get(ProfileFields.LOG_MAX_AGE_DAYS, Integer.class, defaultLogMaxAgeDays);
	}

	public void setLogMaxAgeDays(int days) {
		put(ProfileFields.LOG_MAX_AGE_DAYS, days);
	}
}
