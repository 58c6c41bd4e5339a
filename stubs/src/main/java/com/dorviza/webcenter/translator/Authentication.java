package com.dorviza.webcenter.translator;

/**
 * Stand-in: the credentials passed to the outside machine-translation service, which is not on
 * this machine (see WCRTranslationService). Only the API key the callers set.
 */
public class Authentication {

	private String apiKey;

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
}
