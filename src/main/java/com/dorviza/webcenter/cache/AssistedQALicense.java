package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Assisted QA license check; asks the license manager on every call.
 */
public class AssistedQALicense {

	public static boolean hasLicense() {
		return LicenseMgr.hasAssistedQALicense();
	}
}
