package com.dorviza.webcenter.cache;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * Packaging content management license check for the web tier, answered from the license data that {@link LicenseCache}
 * keeps for five minutes.
 */
public class PCMLicenseCache {

	/**
	 * @throws IOException when the license bean cannot be reached
	 */
	public static boolean hasPCMLicense(HttpServletResponse response, HttpSession session) throws IOException {
		return LicenseCache.getLicenses().hasPCMLicenses();
	}
}
