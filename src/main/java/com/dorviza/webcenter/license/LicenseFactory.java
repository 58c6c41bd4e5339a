package com.dorviza.webcenter.license;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Makes the licence manager of the installed licence model: named (counted) users when the licence holds
 * counted licences, else concurrent users. Without any licence the concurrent manager counts none, so every
 * check refuses.
 */
public class LicenseFactory {

	private LicenseFactory() {
	}

	/** A manager for the checks, without usage figures. */
	public static LicenseMgr createLicenseMgr() {
		return LicenseMgr.hasCountedLicenses() ? new NamedUserLicenseMgr() : new ConcurrentLicenseMgr();
	}

	/** A manager with the common usage figures of ctx, and the detailed ones when fullInfo. */
	public static LicenseMgr createLicenseMgr(AppContext ctx, boolean fullInfo) throws SQLException {
		return LicenseMgr.hasCountedLicenses() ? new NamedUserLicenseMgr(ctx, fullInfo) : new ConcurrentLicenseMgr(ctx, fullInfo);
	}
}
