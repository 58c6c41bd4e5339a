package com.dorviza.webcenter.textcontent;

/**
 * Whether the user manages the content (content manager role, administrator or project manager),
 * together with the document rights it is checked with.
 */
public class UserContentManagerPermissions extends UserWCRPermissions {

	private static final long serialVersionUID = 6390432417281765416L;

	private final boolean contentManagerPermissions;

	public UserContentManagerPermissions(boolean hasContentManagerPermissions, boolean hasProperWcrPermissions) {
		super(hasProperWcrPermissions);
		this.contentManagerPermissions = hasContentManagerPermissions;
	}

	public boolean hasContentManagerPermissions() {
		return contentManagerPermissions;
	}
}
