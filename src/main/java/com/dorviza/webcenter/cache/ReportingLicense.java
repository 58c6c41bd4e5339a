package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Reporting license check; asks the license manager on every call.
 */
public class ReportingLicense {

	public static boolean hasReportingLicense() {
		return LicenseMgr.hasReportingLicense();
	}
}
