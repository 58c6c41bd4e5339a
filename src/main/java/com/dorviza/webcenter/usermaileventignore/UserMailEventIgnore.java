package com.dorviza.webcenter.usermaileventignore;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/***
 * Representation of a database entry in table UserMailEventIgnore
 *
 */
public class UserMailEventIgnore implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;

	private String event;

	private Timestamp lastModified;

	/** An empty entry, for the table mapping to fill through the setters. */
	public UserMailEventIgnore() {
	}

	/**
	 * lastModified stays null. Because equals and hashCode ignore it, an instance built here still
	 * equals a loaded row with the same user and event.
	 */
	public UserMailEventIgnore(String userID, String event) {
		this(userID, event, null);
	}

	public UserMailEventIgnore(String userID, String event, Timestamp lastModified) {
		super();
		this.userID = userID;
		this.event = event;
		this.lastModified = lastModified;
	}

	public String userID() {
		return userID;
	}

	public String event() {
		return event;
	}

	public Timestamp lastModified() {
		return lastModified;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Only the property keys userID, event are used in equals.
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Also returns false for null.
		if (!(o instanceof UserMailEventIgnore))
			return false;

		UserMailEventIgnore that = (UserMailEventIgnore) o;

		return Objects.equals(this.userID, that.userID) && Objects.equals(this.event, that.event);
	}

	/**
	 * Only the property keys userID, event are used in hashCode.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hash(userID, event);
	}
}
