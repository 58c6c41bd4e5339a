package com.dorviza.webcenter.vdp.dto;

import com.dorviza.webcenter.gson.GSONProvider;

/**
 * Starts the job of a ticket: what it does, the expansion settings, and the callback URL with the
 * token the worker calls back with when the job completes.
 */
public class RunWorkerRequest {

	private VDPJobType action;
	private String ticket;
	private ExpansionParameters expansionParameters;
	private String callbackURL;
	private String token;

	public void setAction(VDPJobType action) {
		this.action = action;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setExpansionParameters(ExpansionParameters expansionParameters) {
		this.expansionParameters = expansionParameters;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String toJSON() {
		return GSONProvider.gson.toJson(this);
	}
}
