/*
 * Caches the automated artwork license answer in static fields, and refreshes it from LicenseMgr
 * on first use or once more than sixty minutes have passed.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Date;

public class AutomatedArtworkLicenseCache
{
	private static boolean _isLicensed = false;
	private static Date _lastTimeChecked = null;

	private static final long _60_MINS = (1000 * 60) * 60;

	public static boolean hasLicense(AppContext ctx)
	{
		// The null check must come first, because timeSinceChecked reads _lastTimeChecked.
		if (_lastTimeChecked == null || (timeSinceChecked() > _60_MINS))
		{
			_isLicensed = LicenseMgr.hasAutomatedArtworkLicense();
			_lastTimeChecked = new Date();
		}
		return _isLicensed;
	}

	private static long timeSinceChecked()
	{
		Date now = new Date();
		return now.getTime() - _lastTimeChecked.getTime();
	}
}
