/*
 * Memoizes password recheck results for one signing process, keyed on the signature settings
 * together with the username and password. A caller looks up with wasSignatureChecked first and,
 * after doing a real check, stores the outcome with markSignatureChecked, so later checks with the
 * same inputs reuse the stored feedback.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This will memo the password rechecks done during the current
 * electronic signing process -- to allow fast multiple password re-checks.
 *
 */
public class PasswordRecheckCallScope {
	private Map<String,PasswordRecheckFeedback> credentialChecked = new HashMap<>();
	
	/**
	 * The key is the settings' JSON with username and password added, so two lookups share a
	 * result only if all three match exactly.
	 */
	private String toUniqueKey(ElectronicSignatureSettings esettings, UserCredentials userCredentials) {
		JSONObject jo = new JSONObject(esettings.toJSON());
		jo.put("username", userCredentials.getUsername());
		jo.put("signature", userCredentials.getPassword());
		return jo.toString();
	}
	
	/**
	 * Returns null both when the pair was never marked and when null feedback was stored for it.
	 */
	public PasswordRecheckFeedback wasSignatureChecked(ElectronicSignatureSettings esettings, UserCredentials userCredentials) {
		final String key = toUniqueKey(esettings, userCredentials);
		if(credentialChecked.containsKey(key)) {
			return credentialChecked.get(key);
		}
		return null;
	}
	
	/**
	 * A second mark for the same settings and credentials replaces the earlier feedback.
	 */
	public void markSignatureChecked(ElectronicSignatureSettings esettings, UserCredentials userCredentials, PasswordRecheckFeedback feedback) {
		final String key = toUniqueKey(esettings, userCredentials);
		credentialChecked.put(key, feedback);
	}
	
	
}
