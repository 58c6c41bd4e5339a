package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Automated artwork generation license check; asks the license manager on every call.
 */
public class AutomatedArtworkLicense {

	public static boolean hasLicense() {
		return LicenseMgr.hasAutomatedArtworkLicense();
	}
}
