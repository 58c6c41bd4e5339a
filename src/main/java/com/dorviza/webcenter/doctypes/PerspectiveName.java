package com.dorviza.webcenter.doctypes;

import java.io.Serializable;

/**
 * A perspective (download format) of a document type: its full name and its short name.
 */
public class PerspectiveName implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullName;
	private String shortName;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
