package com.dorviza.webcenter.vdp.dto;

import com.dorviza.webcenter.gson.GSONProvider;

/**
 * The worker's call back when a job completes, carrying the token the job was started with.
 */
public class VDPJobCompleteResponse {

	private String token;

	public static VDPJobCompleteResponse fromJSON(String json) {
		return GSONProvider.gson.fromJson(json, VDPJobCompleteResponse.class);
	}

	public String getToken() {
		return token;
	}
}
