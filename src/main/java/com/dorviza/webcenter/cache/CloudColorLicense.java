package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Basic and advanced color license checks; asks the license manager on every call.
 */
public class CloudColorLicense {

	public static boolean hasBasicLicense() {
		return LicenseMgr.hasBasicColorLicense();
	}

	public static boolean hasAdvancedLicense() {
		return LicenseMgr.hasAdvancedColorLicense();
	}
}
