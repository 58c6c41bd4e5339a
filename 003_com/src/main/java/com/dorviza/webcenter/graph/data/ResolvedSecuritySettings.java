package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.SecuritySettings;

/**
 * Adds password settings to a SecuritySettings built from the profile default and link settings.
 * Nothing checks pwdSettings for null.
 */
public class ResolvedSecuritySettings extends SecuritySettings {
	private static final long serialVersionUID = 1L;
	private PasswordSettings pwdSettings;

	public ResolvedSecuritySettings(ProfileDefault profDefault, DownloadLinkSettingsConfig linkSettings,
			PasswordSettings pwdSettings) {
		super(profDefault, linkSettings);
		this.pwdSettings = pwdSettings;
	}

	public PasswordSettings getPwdSettings() {
		return this.pwdSettings;
	}
}
