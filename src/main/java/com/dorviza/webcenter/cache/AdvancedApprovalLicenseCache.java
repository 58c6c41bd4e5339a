package com.dorviza.webcenter.cache;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * Advanced approval license check for the web tier, answered from the license data that {@link LicenseCache}
 * keeps for five minutes.
 */
public class AdvancedApprovalLicenseCache {

	/**
	 * @throws IOException when the license bean cannot be reached
	 */
	public static boolean hasAdvancedApprovalLicense(HttpServletResponse response, HttpSession session) throws IOException {
		return LicenseCache.getLicenses().hasAdvancedApprovalLicense();
	}
}
