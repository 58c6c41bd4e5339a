package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The preferences of a user for one homepage section (Homepage_section_preferences): the section's
 * own settings as text and whether the section is expanded.
 */
public class HomePageUserPrefs extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String _HomepageSectionID = "";
	protected String _UserID = "";
	protected String _Preferences = "";
	protected boolean _Expand = false;

	public String getHomepageSectionID() {
		return _HomepageSectionID;
	}

	public void setHomepageSectionID(String value) {
		_HomepageSectionID = value;
		_Modified = true;
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String value) {
		_UserID = value;
		_Modified = true;
	}

	public String getPreferences() {
		return _Preferences;
	}

	public void setPreferences(String value) {
		_Preferences = value;
		_Modified = true;
	}

	public boolean isExpand() {
		return _Expand;
	}

	public void setExpand(boolean value) {
		_Expand = value;
		_Modified = true;
	}
}
