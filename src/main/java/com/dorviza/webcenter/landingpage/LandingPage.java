package com.dorviza.webcenter.landingpage;

import com.dorviza.webcenter.src.root.TemplateConfigSetup.LandingPageJSON;

import org.json.JSONObject;

/**
 * One row of a template's landing page setup: its type, its details (the dashboard or saved
 * search it shows) and the role it is for. Changes are made in the row's JSON object.
 */
public class LandingPage {

	private final JSONObject json;

	LandingPage(JSONObject json) {
		this.json = json;
	}

	/**
	 * @return the type of the row, null when the row has no known type
	 */
	public LandingPageType getType() {
		return LandingPageType.fromCode(json.optInt(LandingPageJSON.type, -1));
	}

	public String getDetails() {
		return json.optString(LandingPageJSON.details, null);
	}

	/**
	 * Null removes the details.
	 */
	public void setDetails(String details) {
		json.put(LandingPageJSON.details, details);
	}
}
