package com.dorviza.webcenter.landingpage;

import com.dorviza.webcenter.src.root.TemplateConfigSetup;

/**
 * The kinds of landing page of a template, by the code the landing page JSON stores
 * ({@link TemplateConfigSetup.LandingPageType}).
 */
public enum LandingPageType {
	DOCUMENTS_FOLDERS(TemplateConfigSetup.LandingPageType.DOCUMENTS_FOLDERS),
	TASKS(TemplateConfigSetup.LandingPageType.TASKS),
	ATTRIBUTES(TemplateConfigSetup.LandingPageType.ATTRIBUTES),
	SAVED_SEARCH(TemplateConfigSetup.LandingPageType.SAVED_SEARCH),
	APPROVAL_PAGE(TemplateConfigSetup.LandingPageType.APPROVAL_PAGE),
	BILL_OF_MATERIALS(TemplateConfigSetup.LandingPageType.BILL_OF_MATERIALS),
	DASHBOARD(TemplateConfigSetup.LandingPageType.DASHBOARD);

	private final short code;

	LandingPageType(short code) {
		this.code = code;
	}

	/**
	 * @return the type of the code, null for a code no type has
	 */
	public static LandingPageType fromCode(int code) {
		for (LandingPageType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
