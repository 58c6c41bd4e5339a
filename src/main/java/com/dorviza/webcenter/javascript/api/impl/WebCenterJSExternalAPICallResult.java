/*
 * Exposes a completed external API call result to scripts, reading the body, status code and
 * headers straight from the wrapped result.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSExternalApiCallResult;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallResult;

import java.util.Map;

import org.json.JSONObject;

public class WebCenterJSExternalAPICallResult implements JSExternalApiCallResult {


	ExternalAPICallResult extAPIResult;

	WebCenterJSExternalAPICallResult(ExternalAPICallResult extAPIResult) {
		this.extAPIResult = extAPIResult;
	}

	@Override
	public JSONObject getBodyAsJSON() {
		// Parses the body anew on each call; a body that is not a JSON object makes the JSONObject
		// constructor throw JSONException.
		return new JSONObject(extAPIResult.getBody());
	}

	@Override
	public String getBodyAsText() {
		return extAPIResult.getBody();
	}

	@Override
	public WebCenterJSXMLApi getBodyAsXml() {
		// The XML view is also built fresh from the text body on each call.
		return new WebCenterJSXMLApi(getBodyAsText());
	}

	@Override
	public Integer getStatusCode() {
		return extAPIResult.getStatusCode();
	}

	@Override
	public Map<String, String> getHeaders() {
		return extAPIResult.getHeaders();
	}

}
