package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * License check for viewing additional or custom file types; asks the license manager on every
 * call.
 */
public class ViewableOtherLicense {

	public static boolean hasViewableOtherLicense() {
		return LicenseMgr.hasViewableOtherLicense();
	}
}
