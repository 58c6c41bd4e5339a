package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

import java.util.Date;

/**
 * Caches the Advanced Connect license status and only checks the license again
 * once the cached value is older than five minutes.
 */
public class AdvancedConnectLicenseCache {
	/**
	 * 300,000 ms. A cached status older than this causes a new LicenseMgr check.
	 */
	private static final long _5_MINS = 1000 * 60 * 5;
	private static Date _lastTimeChecked = null; 
	private static boolean _isLicensed = false;

	public static boolean isLicensed(){

		// The first call always checks because no timestamp exists yet. After that the cached
		// value is reused for up to five minutes.
		if (_lastTimeChecked == null || lastTimeChecked() > _5_MINS){
			_isLicensed = LicenseMgr.hasAdvancedConnect();
			_lastTimeChecked = new Date();
		}
		return _isLicensed;
	}

	/**
	 * The time diff in milliseconds between now(new Date()) and the last time the 
	 * license was actually checked.
	 * 
	 * @return - (long) the milliseconds elapsed since the last check.
	 */
	private static long lastTimeChecked(){

		Date now = new Date();
		return now.getTime() - _lastTimeChecked.getTime();
	}

}
