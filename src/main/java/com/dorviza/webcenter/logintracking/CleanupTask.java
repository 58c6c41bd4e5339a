/*
 * Holds one login-tracking cleanup request: a random GUID, the requesting user, a cutoff built
 * from the request timestamp, and a response whose cleanup date comes from that same timestamp.
 */
package com.dorviza.webcenter.logintracking;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.UUID;

public class CleanupTask {

	private final String guid;
	private final LoginTrackingCleanupRequest request;
	private final LoginTrackingCleanupResponse result = new LoginTrackingCleanupResponse();
	private final Timestamp cutoff;
	private final String userIdentity;
	private WebCenterRemoteException error;

	public CleanupTask(final LoginTrackingCleanupRequest request, final String userIdentity) {
		guid = UUID.randomUUID().toString();
		this.request = request;
		this.userIdentity = userIdentity;
		// The request timestamp is treated as epoch milliseconds.
		cutoff = new Timestamp(request.getTimestamp());

		result.setCleanupDate(request.getTimestamp());
	}

	public String getUserIdentity() {
		return userIdentity;
	}

	/**
	 * A task counts as complete once an error has been recorded, even if the response itself never
	 * reports completion.
	 */
	public boolean isComplete() {
		return error != null || result.isComplete();
	}

	public void setError(final WebCenterRemoteException error) {
		this.error = error;
	}

	public WebCenterRemoteException getError() {
		return error;
	}

	public LoginTrackingCleanupRequest getRequest() {
		return request;
	}

	public String getGuid() {
		return guid;
	}

	public LoginTrackingCleanupResponse getResult() {
		return result;
	}

	public Timestamp getCutoff() {
		return cutoff;
	}

}
