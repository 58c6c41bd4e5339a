/*
 * Answers whether an Adobe Connect license exists, reusing a cached LicenseMgr result.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

public class AdobeConnectorLicense {

	/**
	 * License changes appear only after the five-minute cache expires.
	 */
	private final static Supplier<Boolean> hasLicense = Suppliers
			.memoizeWithExpiration(LicenseMgr::hasAdobeConnectLicense, 5,
					TimeUnit.MINUTES);

	public static boolean hasLicense() {
		return hasLicense.get().booleanValue();
	}
}
