/*
 * Mutable holder pairing a user identity string with a finished flag, each read and written
 * through plain getters and setters.
 */
package com.dorviza.webcenter.src.qatools;

public class QAToolRequestMetadata {

	/**
	 * Stays null until setUserIdentity is called.
	 */
	private String userIdentity;
	/**
	 * Starts false; only setFinished changes it.
	 */
	private boolean finished = false;

	public String getUserIdentity() {
		return userIdentity;
	}

	public void setUserIdentity(String userIdentity) {
		this.userIdentity = userIdentity;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

}
