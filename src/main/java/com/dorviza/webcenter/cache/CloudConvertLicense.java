package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.inttune.Option;

/**
 * Cloud conversion license check. Asks the license cache on every call; it answers "not licensed" when the
 * license cannot be read.
 */
public class CloudConvertLicense {

	public static boolean hasLicense() {
		return com.dorviza.webcenter.inttune.LicenseCache.getInstance().checkOption(Option.CB_WC_CLOUD_CONVERT);
	}
}
