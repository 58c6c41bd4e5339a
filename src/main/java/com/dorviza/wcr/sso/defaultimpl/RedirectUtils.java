/*
 * Builds an afterDone query string holding the URL to return to, taken from an explicit afterDone
 * parameter when one is sent, otherwise from the requested URL.
 */
package com.dorviza.wcr.sso.defaultimpl;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RedirectUtils {
	
	public static String getAfterDoneUrl(SSOHttpRequest request) throws UnsupportedEncodingException {
		// Only the first afterDone value is used when the parameter repeats.
		String encodedReturnUrl = request.parameters.containsKey("afterDone") 
				? request.parameters.get("afterDone").get(0) 
						: getWantedUrlFromRequest(request);
		return "?afterDone=" + URLEncoder.encode(encodedReturnUrl, "UTF-8");
	}

	private static String getWantedUrlFromRequest(SSOHttpRequest request) throws UnsupportedEncodingException {
		String wantedURL = request.urlwanted;
		// The requested URL may already carry an encoded afterDone suffix, which is cut off so the
		// return URL does not nest another one inside itself.
		int index = wantedURL.indexOf(URLEncoder.encode("?afterDone=", "UTF-8"));
		if (index != -1)
			wantedURL = wantedURL.substring(0, index);
		
		return wantedURL;
	}

}
