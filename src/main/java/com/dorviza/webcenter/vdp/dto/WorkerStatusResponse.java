package com.dorviza.webcenter.vdp.dto;

/**
 * The status of a job: its state with a message, and the URLs of its report and its output.
 */
public class WorkerStatusResponse {

	private StatusResponseType status;
	private String statusMessage;
	private String reportURL;
	private String downloadURL;

	public StatusResponseType getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getReportURL() {
		return reportURL;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
