package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.inttune.Option;

/**
 * Cloud on-behalf-of preview license check. Asks the license cache on every call; it answers "not licensed" when the
 * license cannot be read.
 */
public class CloudOBGEPreviewLicense {

	public static boolean hasLicense() {
		return com.dorviza.webcenter.inttune.LicenseCache.getInstance().checkOption(Option.CB_WC_CLOUD_OBGE);
	}
}
