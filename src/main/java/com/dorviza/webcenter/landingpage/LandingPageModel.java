package com.dorviza.webcenter.landingpage;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A template's landing page setup as its JSON stores it: an array of rows, each an object with
 * "type", "details" and "role".
 */
public class LandingPageModel {

	private final JSONArray rows;

	private LandingPageModel(JSONArray rows) {
		this.rows = rows;
	}

	public static LandingPageModel fromJson(String json) throws JSONException {
		return new LandingPageModel(new JSONArray(json));
	}

	public int size() {
		return rows.length();
	}

	public LandingPage get(int index) throws JSONException {
		return new LandingPage(rows.getJSONObject(index));
	}

	public String toJson() {
		return rows.toString();
	}
}
