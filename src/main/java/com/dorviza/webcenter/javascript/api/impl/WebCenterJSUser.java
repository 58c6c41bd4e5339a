/*
 * Wraps a user's JSON and reads its ID, username, first name, last name and email once in the
 * constructor, so the getters return those stored strings. getAsText builds a display name from
 * them.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.javascript.api.interfaces.JSUser;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONObject;

public class WebCenterJSUser implements JSUser {

	private final JsonNode userData;
	private final String cachedId;
	private final String cachedUsername;
	private final String cachedFirstName;
	private final String cachedLastName;
	private final String cachedEmail;

	public WebCenterJSUser(JsonNode userData) {
		if (userData == null || userData.isMissingNode()) {
			throw new IllegalArgumentException("User data must be specified");
		}

		this.userData = userData;
		// at returns a missing node for an absent path, and asText gives an empty string for it,
		// so absent fields read as "" rather than null.
		this.cachedId = userData.at("/userId").asText();
		this.cachedUsername = userData.at("/username").asText();
		this.cachedFirstName = userData.at("/firstName").asText();
		// The last name comes from the surName field.
		this.cachedLastName = userData.at("/surName").asText();
		this.cachedEmail = userData.at("/email").asText();
	}

	@Override
	public String id() {
		return cachedId;
	}

	@Override
	public String username() {
		return cachedUsername;
	}

	@Override
	public String firstName() {
		return cachedFirstName;
	}

	@Override
	public String lastName() {
		return cachedLastName;
	}

	@Override
	public String email() {
		return cachedEmail;
	}

	@Override
	public String getAsText() {
		// Display form is "last, first (username)": surName Doe, firstName Ann and username adoe
		// give "Doe, Ann (adoe)". Without a last name, the email is returned, or the username if
		// checkForValue rejects the email too.
		String fullName = lastName();

		if (!StringUtils.checkForValue(fullName)) {
			if (StringUtils.checkForValue(email())) {
				return email();
			}
			return username();
		}

		if (StringUtils.checkForValue(firstName())) {
			fullName += ", " + firstName();
		}
		if (StringUtils.checkForValue(username())) {
			fullName += " (" + username() + ")";
		}

		return fullName;
	}

	@Override
	public JSONObject getAsJSON() {
		return new JSONObject(userData.toString());
	}

}
