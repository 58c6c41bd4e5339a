package com.dorviza.webcenter.vdp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a VDP worker job as it is saved as the JSON report: the job status, when the
 * result was collected, the errors and warnings, and the worker's own messages.
 */
public class VDPWorkerResult {

	private String status;
	private long timestamp;
	private List<String> errors = new ArrayList<String>();
	private List<String> warnings = new ArrayList<String>();
	private List<VDPMessage> result = new ArrayList<VDPMessage>();

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public void addError(String error) {
		errors.add(error);
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public List<VDPMessage> getResult() {
		return result;
	}

	public void setResult(List<VDPMessage> result) {
		this.result = result;
	}
}
