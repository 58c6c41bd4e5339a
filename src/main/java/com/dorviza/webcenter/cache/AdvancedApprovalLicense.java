package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Advanced approval license check; asks the license manager on every call.
 */
public class AdvancedApprovalLicense {

	public static boolean hasAdvancedApprovalLicense() {
		return LicenseMgr.hasAdvancedApprovalLicense();
	}
}
