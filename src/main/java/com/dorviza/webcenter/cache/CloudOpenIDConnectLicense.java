package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * The license has no option of its own for the cloud OpenID Connect service; it is a service of
 * the cloud connection, so the cloud connection license decides.
 */
public class CloudOpenIDConnectLicense {

	public static boolean hasLicense() {
		return LicenseMgr.hasCloudConnectionLicense();
	}
}
