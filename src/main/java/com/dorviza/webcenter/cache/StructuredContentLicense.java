/*
 * Caches the structured content license check from LicenseMgr for five minutes, so hasLicense
 * calls within that window reuse one stored answer.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

public class StructuredContentLicense {
	private static final Supplier<Boolean> hasLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasStructuredContentLicense, 5, TimeUnit.MINUTES);

	public static boolean hasLicense() {
		return hasLicense.get();
	}
}
