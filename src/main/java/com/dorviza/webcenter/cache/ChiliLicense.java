package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * CHILI publisher integration license check; asks the license manager on every call.
 */
public class ChiliLicense {

	public static boolean hasLicense() {
		return LicenseMgr.hasCHILILicense();
	}

	public static boolean hasChiliLicense() {
		return hasLicense();
	}
}
