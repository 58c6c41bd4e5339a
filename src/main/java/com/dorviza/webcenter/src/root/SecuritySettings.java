package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.src.root.ProfileDefault;

import java.io.Serializable;

/**
 * The security part of the global preferences: the security flags of the profile defaults and the
 * download link settings.
 */
public class SecuritySettings implements Serializable {

	private final ProfileDefault _ProfileDefault;
	private final DownloadLinkSettingsConfig _LinkSettings;

	public SecuritySettings(ProfileDefault profileDefault, DownloadLinkSettingsConfig linkSettings) {
		_ProfileDefault = profileDefault;
		_LinkSettings = linkSettings;
	}

	public ProfileDefault getProfileDefault() {
		return _ProfileDefault;
	}

	public DownloadLinkSettingsConfig getLinkSettings() {
		return _LinkSettings;
	}

	/**
	 * Approval links may go to unregistered users only when forwarding is on and no approval
	 * password is required, since such users have no password to give.
	 */
	public boolean allowForwardApproval(boolean forwardApproval, boolean requirePassword) {
		return forwardApproval && !requirePassword;
	}
}
