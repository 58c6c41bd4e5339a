package com.dorviza.webcenter.vdp.dto;

/**
 * The new job: the ticket that names it and the URL its input is uploaded to.
 */
public class InitializeWorkerResponse {

	private String ticket;
	private String uploadURL;

	public String getTicket() {
		return ticket;
	}

	public String getUploadURL() {
		return uploadURL;
	}
}
