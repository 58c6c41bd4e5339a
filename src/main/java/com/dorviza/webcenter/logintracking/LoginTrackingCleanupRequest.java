package com.dorviza.webcenter.logintracking;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.Optional;

/**
 * A request to offload login tracking records older than a cutoff (epoch milliseconds): the
 * session trackers, the failed login records or both, with an optional history comment.
 */
public class LoginTrackingCleanupRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private long timestamp;
	private boolean cleanupSessionTrackers = true;
	private boolean cleanupFailedLoginRecords = true;
	private String versionComment;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isCleanupSessionTrackers() {
		return cleanupSessionTrackers;
	}

	public boolean isCleanupFailedLoginRecords() {
		return cleanupFailedLoginRecords;
	}

	public Optional<String> getVersionComment() {
		return Optional.ofNullable(versionComment);
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}

	/**
	 * Rejects a cutoff that is not in the past.
	 */
	public void validate() {
		if (timestamp <= 0 || timestamp > System.currentTimeMillis())
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The cleanup date must be in the past");
	}
}
