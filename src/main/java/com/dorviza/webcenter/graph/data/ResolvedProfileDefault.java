package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.ProfileDefault;

/**
 * Profile default whose listed setters assign the backing fields directly instead of going through
 * the base setters.
 */
public class ResolvedProfileDefault extends ProfileDefault {
	private static final long serialVersionUID = 1L;

	/**
	 * Setter overrides
	 * These override the basic setters on ProfileDefault and assign the fields directly.
	 */

	@Override
	public void setDefaultUserTemplateId(String value)
	{
		_DefaultUserId = value;
	}

	@Override
	public void setViewerWorkspace(String value)
	{
		_ViewerWorkspace = value;
	}

	@Override
	public void setViewerWorkspaceUnregisteredUser(String value)
	{
		_ViewerWorkspaceUnregisteredUser = value;
	}

	@Override
	public void setProjectDefaultsPage(String flagValue)
	{
		_ProjectDefaultPage = flagValue;
	}

	@Override
	public void setDocumentDefaultsPage(String defaultPageValue)
	{
		_DocumentDefaultPage = defaultPageValue;
	}

	@Override
	public void setApprovalReasonsForRejectionListID(String listID)
	{
		_ApprovalReasonsForRejectionListID = listID;
	}

	/**
	 * Takes every value of the profile defaults loaded from the database.
	 */
	public void setGeneralPreferences(ProfileDefault profileDefault) {
		copy(profileDefault);
	}

	/**
	 * External fields, not part of ProfileDefault
	 */
	private boolean hasAutomatedArtworkLicense;

	/**
	 * False until set. It is kept outside the ProfileDefault fields.
	 */
	public boolean hasAutomatedArtworkLicense() {
		return hasAutomatedArtworkLicense;
	}

	public void setHasAutomatedArtworkLicense(boolean hasAutomatedArtworkLicense) {
		this.hasAutomatedArtworkLicense = hasAutomatedArtworkLicense;
	}

}
