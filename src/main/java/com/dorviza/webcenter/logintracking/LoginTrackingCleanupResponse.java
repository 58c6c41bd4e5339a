package com.dorviza.webcenter.logintracking;

import java.io.Serializable;

/**
 * The progress of a running cleanup: when it started, its cutoff, the archive the records go to,
 * how many were offloaded and whether it is complete.
 */
public class LoginTrackingCleanupResponse extends LoginTrackingInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private long startDate;
	private boolean complete;

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
