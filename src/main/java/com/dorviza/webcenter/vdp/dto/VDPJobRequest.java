package com.dorviza.webcenter.vdp.dto;

import com.dorviza.webcenter.gson.GSONProvider;

/**
 * Names the job of a ticket, to ask for its status.
 */
public class VDPJobRequest {

	private String ticket;

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String toJSON() {
		return GSONProvider.gson.toJson(this);
	}
}
