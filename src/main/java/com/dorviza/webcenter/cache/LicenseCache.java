/*
 * Caches the license data under one fixed key in a Guava cache whose entry expires five minutes
 * after each load, so every license check within that window reuses one lookup. Each has-license
 * method reads through getLicenses, so an expired entry is reloaded from the LicenseTM bean on the
 * next check.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.inttune.LicenseData;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.licensing.LicenseTM;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class LicenseCache {
	private static final String KEY = "LICENSE";

	/**
	 * A single-entry loading cache. Once the entry has expired, the next get calls load again
	 * instead of serving stale data.
	 */
	private static LoadingCache<String, LicenseData> licenseMap = CacheBuilder.newBuilder()
			.expireAfterWrite(5, TimeUnit.MINUTES).build(new CacheLoader<String, LicenseData>() {
				@Override
				public LicenseData load(String key) throws Exception {
					return DBTMUtils.findBean(null, null, LicenseTM.class).loadLicenseData();
				}
			});

	public static LicenseData getLicenses() {
		try {
			// Concurrent callers asking for the same key while it loads wait for that one load
			// rather than each querying.
			return licenseMap.get(KEY);
		} catch (ExecutionException e) {
			// Checked failures thrown by the loader arrive wrapped in ExecutionException and are
			// rethrown as a WebCenterRemoteException.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	public static void refresh() {
		// Reloads through the same loader; if that reload fails, Guava keeps the old value.
		licenseMap.refresh(KEY);
	}

	public static boolean hasAdvancedConnectLicense() {
		return getLicenses().hasAdvancedConnect();
	}

	public static boolean hasVDPLicense() {
		return getLicenses().hasVDPLicense();
	}

	public static boolean hasVisualAILicense() {
		return getLicenses().hasVisualAILicense();
	}

	public static boolean hasCountedLicenses() {
		return getLicenses().hasCountedLicenses();
	}

}
