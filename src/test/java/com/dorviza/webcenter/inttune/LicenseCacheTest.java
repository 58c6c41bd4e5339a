package com.dorviza.webcenter.inttune;

import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.license.LicenseMgr;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Without the native license library nothing can be confirmed, so every check refuses.
 */
class LicenseCacheTest {

	@Test
	void refusesWhenTheLicenseCannotBeRead() {
		LicenseCache cache = LicenseCache.getInstance();
		assertFalse(cache.checkOption(Option.CB_WC_REPORTING));
		assertEquals(LicenseCache.NO_LICENSE, cache.getNumberCountedLicenses(1));
		assertFalse(LicenseMgr.hasCountedLicenses());
		assertFalse(LicenseMgr.hasConcurrentLicenses());
		assertFalse(TaskManagementLicense.hasTaskManagementLicense());
		assertFalse(PCMLicense.hasLicense());

		// A refresh reads the license again and still refuses.
		cache.refreshCache();
		assertFalse(LicenseMgr.hasAdvancedApprovalLicense());
	}
}
