package com.dorviza.webcenter.reports.proofreport;

import java.io.Serializable;

/**
 * An annotation author a proof report can filter on: the user name and the title shown for it.
 */
public class AnnotationUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String displayName;

	public AnnotationUser(String userName, String displayName) {
		this.userName = userName;
		this.displayName = displayName;
	}

	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
