package com.dorviza.webcenter.javascript.api;

import java.util.Map;

import org.json.JSONObject;

/**
 * Response of an external call: status code, headers, and body as text or parsed JSON.
 */
public interface ExternalAPIResult {
	
	public JSONObject getBodyAsJSON();
	public String getBodyAsText();
	public int getStatusCode();
	public Map<String,String> getHeaders();
	
}
