/*
 * Parses a JSON byte array into a signature string and a Base64-encoded payload using the shared
 * Gson instance; getPayloadAsBytes decodes the payload again on each call.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.webcenter.gson.GSONProvider;
import com.google.gson.annotations.SerializedName;

import java.util.Base64;

public class DecodedSamlConfig {
	
	@SerializedName("signature")
	private String signature;
	
	@SerializedName("payload")
	private String base64EncodedPayload;
	
	public static DecodedSamlConfig fromBytes(byte[] bytes) {
		// this byte string must be readable JSON
		String readableJson = new String(bytes);
		return GSONProvider.gson.fromJson(readableJson, DecodedSamlConfig.class);
	}

	public String getSignature() {
		return signature;
	}

	public byte[] getPayloadAsBytes() {
		return Base64.getDecoder().decode(base64EncodedPayload);
	}
	
}
