package com.dorviza.webcenter.dashboard.usersettings;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A user's own settings (a JSON text) for one dashboard or for the dashboard of one saved search:
 * exactly one of the two references is set.
 */
public class DashboardUserSettings extends BaseObject {

	private static final long serialVersionUID = 1L;

	protected String _UserID = "";
	protected String _DashboardID = "";
	protected String _SavedSearchID = "";
	protected String _UserSettingsJSON = "";

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String userID) {
		_UserID = userID;
		_Modified = true;
	}

	public String getDashboardID() {
		return _DashboardID;
	}

	public void setDashboardID(String dashboardID) {
		_DashboardID = dashboardID;
		_Modified = true;
	}

	public String getSavedSearchID() {
		return _SavedSearchID;
	}

	public void setSavedSearchID(String savedSearchID) {
		_SavedSearchID = savedSearchID;
		_Modified = true;
	}

	public String getUserSettingsJSON() {
		return _UserSettingsJSON;
	}

	public void setUserSettingsJSON(String userSettingsJSON) {
		_UserSettingsJSON = userSettingsJSON;
		_Modified = true;
	}
}
