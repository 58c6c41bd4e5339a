package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Forward approval / share viewer link license check; asks the license manager on every call.
 */
public class ForwardActionLicense {

	public static boolean hasLicense() {
		return LicenseMgr.hasForwardActionLicense();
	}
}
