/*
 * Extends SecuritySettings with password-related values passed in at construction; no method here
 * changes them afterwards. The two constructors fill separate fields, so an instance carries
 * either a PasswordSettings object or the approval-password string plus the license flag. The
 * getters return null or false for whichever part was not supplied, so callers must know which
 * constructor built the instance.
 */
package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.SecuritySettings;

public class ResolvedSecuritySettings extends SecuritySettings {
	private static final long serialVersionUID = 1L;
	private PasswordSettings pwdSettings;
	private String approvalPasswordRequired;
	private boolean hasForwardActionLicense;

	/**
	 * Leaves approvalPasswordRequired null and hasForwardActionLicense false.
	 */
	public ResolvedSecuritySettings(ProfileDefault profDefault, DownloadLinkSettingsConfig linkSettings,
			PasswordSettings pwdSettings) {
		super(profDefault, linkSettings);
		this.pwdSettings = pwdSettings;
	}

	/**
	 * The form the preference loader and the JSON adapter build: the approval password setting as
	 * its stored string, and whether the forward action license is present.
	 */
	public ResolvedSecuritySettings(ProfileDefault profDefault, DownloadLinkSettingsConfig linkSettings,
			String approvalPasswordRequired, boolean hasForwardActionLicense) {
		super(profDefault, linkSettings);
		this.approvalPasswordRequired = approvalPasswordRequired;
		this.hasForwardActionLicense = hasForwardActionLicense;
	}

	/**
	 * Null for instances built with the string-and-flag constructor.
	 */
	public PasswordSettings getPwdSettings() {
		return this.pwdSettings;
	}

	public String getApprovalPasswordRequired() {
		return this.approvalPasswordRequired;
	}

	/**
	 * False for instances built with the PasswordSettings constructor.
	 */
	public boolean hasForwardActionLicense() {
		return this.hasForwardActionLicense;
	}
}
