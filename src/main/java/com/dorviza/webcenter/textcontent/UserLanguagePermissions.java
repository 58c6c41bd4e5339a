package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * What the user may do with the elements of one language: edit them (which includes adding the
 * language) and review them.
 */
public class UserLanguagePermissions implements Serializable {

	private static final long serialVersionUID = 1853937003417719734L;

	private final boolean editPermission;
	private final boolean reviewPermission;

	public UserLanguagePermissions(boolean hasEditPermission, boolean hasReviewPermission) {
		this.editPermission = hasEditPermission;
		this.reviewPermission = hasReviewPermission;
	}

	public boolean hasEditPermission() {
		return editPermission;
	}

	public boolean hasReviewPermission() {
		return reviewPermission;
	}

	public boolean hasAddPermission() {
		return editPermission;
	}
}
