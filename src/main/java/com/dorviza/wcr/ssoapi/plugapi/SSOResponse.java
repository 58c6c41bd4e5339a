package com.dorviza.wcr.ssoapi.plugapi;

/**
 * sso response
 */
public interface SSOResponse {
	// marker
}
