package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Cloud connection license check; asks the license manager on every call.
 */
public class CloudConnectionLicense {

	public static boolean hasLicense() {
		return LicenseMgr.hasCloudConnectionLicense();
	}
}
