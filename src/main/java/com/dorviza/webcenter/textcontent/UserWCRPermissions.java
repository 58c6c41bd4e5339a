package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Whether the user has the document rights (on the latest version) that changing its content
 * needs.
 */
public class UserWCRPermissions implements Serializable {

	private static final long serialVersionUID = -2297409624893370052L;

	private final boolean properWcrPermissions;

	public UserWCRPermissions(boolean hasProperWcrPermissions) {
		this.properWcrPermissions = hasProperWcrPermissions;
	}

	public boolean hasProperWcrPermissions() {
		return properWcrPermissions;
	}
}
