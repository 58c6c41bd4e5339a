package com.dorviza.webcenter.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parts of the relative URLs of the web pages.
 */
public final class URLUtils {

	private URLUtils() {
	}

	/** A name as one segment of a URL path: UTF-8 percent-encoded, a space as %20. */
	public static String encodeResource(String name) {
		return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** The URL without its query: "page.jsp?a=1" gives "page.jsp". */
	public static String getBasePage(String url) {
		int query = url.indexOf('?');
		return query < 0 ? url : url.substring(0, query);
	}

	/** The decoded parameters of the URL's query, in their order; a name without "=" has the value "". */
	public static Map<String, String> getParameters(String url) {
		Map<String, String> parameters = new LinkedHashMap<>();
		int query = url.indexOf('?');
		if (query >= 0) {
			for (String pair : url.substring(query + 1).split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
		}
		return parameters;
	}
}
