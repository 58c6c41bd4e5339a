package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;

/**
 * Task management license checks. Each call asks the license manager, whose license cache
 * answers "not licensed" when the license cannot be read.
 */
public class TaskManagementLicense {

	public static boolean hasTaskManagementLicense() {
		return LicenseMgr.hasTaskMgmntLicense();
	}

	public static boolean hasAdvancedTaskManagementLicense() {
		return LicenseMgr.hasAdvancedTaskMgmntLicense();
	}
}
