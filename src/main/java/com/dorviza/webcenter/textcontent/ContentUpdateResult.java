/*
 * Holds the result of updating one content document version in plain mutable fields, each with a
 * getter and setter. The setters store values as given, so callers set failure and errorType
 * separately. The booleans start false, and the IDs and errorType start null until set.
 */
package com.dorviza.webcenter.textcontent;

/**
 * Outcome of a workflow update of one content document version: whether it failed and why,
 * whether anything changed, and the ID of the version saved for it.
 */
public class ContentUpdateResult {
	private String docVersionID;
	/**
	 * Kept apart from docVersionID, so one result can carry both that ID and the ID of the version
	 * saved for the update.
	 */
	private String newDocVersionID;
	private boolean failure = false;
	/**
	 * Independent of failure: setting either one leaves the other unchanged.
	 */
	private ContentUpdateError errorType;
	private boolean updated = false;
	private boolean raiseRevision = false;
	private boolean thumbnailupdate = false;

	public String getDocVersionID() {
		return docVersionID;
	}

	public void setDocVersionID(String docVersionID) {
		this.docVersionID = docVersionID;
	}

	public String getNewDocVersionID() {
		return newDocVersionID;
	}

	public void setNewDocVersionID(String newDocVersionID) {
		this.newDocVersionID = newDocVersionID;
	}

	public boolean isFailure() {
		return failure;
	}

	public void setFailure(boolean failure) {
		this.failure = failure;
	}

	public ContentUpdateError getErrorType() {
		return errorType;
	}

	public void setErrorType(ContentUpdateError errorType) {
		this.errorType = errorType;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isRaiseRevision() {
		return raiseRevision;
	}

	public void setRaiseRevision(boolean raiseRevision) {
		this.raiseRevision = raiseRevision;
	}

	public boolean isThumbnailupdate() {
		return thumbnailupdate;
	}

	public void setThumbnailupdate(boolean thumbnailupdate) {
		this.thumbnailupdate = thumbnailupdate;
	}
}
