package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Packaging content management license check; asks the license manager on every call.
 */
public class PCMLicense {

	public static boolean hasLicense() {
		return LicenseMgr.hasPCMLicenses();
	}

	public static boolean hasPCMLicense() {
		return hasLicense();
	}
}
