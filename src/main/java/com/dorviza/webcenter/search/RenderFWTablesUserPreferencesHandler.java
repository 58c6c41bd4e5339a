package com.dorviza.webcenter.search;

import com.dorviza.webcenter.dashboard.DashboardMgr;
import com.dorviza.webcenter.dashboard.usersettings.DashboardUserSettings;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The preferences a user gives the result tables of the search pages (the columns shown, in
 * their order, and the table's other settings), by the table's tracking identifier
 * ("location&gt;table"). Tables of a saved search (savedsearch_&lt;id&gt; or a parent saved
 * search's id) and of a dashboard (dashboard_&lt;id&gt;) keep them in the user's dashboard
 * settings; the other tables (tmp_&lt;page&gt;) keep them in the session. Each location's settings
 * are a JSON object of the tables' preferences by identifier.
 */
public class RenderFWTablesUserPreferencesHandler {

	private static final String SESSION_PREFIX = "rfwTablePreferences_";

	/** Where the preferences of a location are kept. */
	public static final class UserPreferencesLocation {
		final String location;
		final String dashboardID;
		final String savedSearchID;

		UserPreferencesLocation(String location, String dashboardID, String savedSearchID) {
			this.location = location;
			this.dashboardID = dashboardID;
			this.savedSearchID = savedSearchID;
		}

		boolean isStored() {
			return dashboardID != null || savedSearchID != null;
		}
	}

	private final HttpSession session;
	private final HttpServletResponse response;

	public RenderFWTablesUserPreferencesHandler(HttpSession session, HttpServletResponse response) {
		this.session = session;
		this.response = response;
	}

	public static UserPreferencesLocation getPreferencesLocationByIdentifier(String identifier) {
		String location = identifier == null ? "" : identifier.split(">", 2)[0];
		if (location.startsWith("savedsearch_") && IdGenerator.isIDFormat(location.substring("savedsearch_".length()))) {
			return new UserPreferencesLocation(location, null, location.substring("savedsearch_".length()));
		}
		if (location.startsWith("dashboard_") && IdGenerator.isIDFormat(location.substring("dashboard_".length()))) {
			return new UserPreferencesLocation(location, location.substring("dashboard_".length()), null);
		}
		if (IdGenerator.isIDFormat(location)) {
			return new UserPreferencesLocation(location, null, location);
		}
		return new UserPreferencesLocation(location, null, null);
	}

	/** The preferences kept for the location; null when there are none. */
	public DashboardUserSettings load(UserPreferencesLocation location) throws IOException {
		if (!location.isStored()) {
			return (DashboardUserSettings) session.getAttribute(SESSION_PREFIX + location.location);
		}
		return DBTMUtils.findBean(response, session, DashboardMgr.class).loadDashboardUserSettings(LoginMgr.getLoginMgr(session).getLoginID(),
				location.dashboardID, location.savedSearchID);
	}

	private void save(UserPreferencesLocation location, DashboardUserSettings settings) throws IOException {
		if (!location.isStored()) {
			session.setAttribute(SESSION_PREFIX + location.location, settings);
			return;
		}
		settings.setDashboardID(location.dashboardID);
		settings.setSavedSearchID(location.savedSearchID);
		DBTMUtils.findBean(response, session, DashboardMgr.class).saveDashboardUserSettings(LoginMgr.getLoginMgr(session).getLoginID(), settings);
	}

	/** Keeps the preferences of the table with the identifier. */
	public void updatePreferences(String identifier, JSONObject preferences) throws IOException {
		UserPreferencesLocation location = getPreferencesLocationByIdentifier(identifier);
		DashboardUserSettings settings = load(location);
		if (settings == null) {
			settings = new DashboardUserSettings();
		}
		JSONObject all = settings.getUserSettingsJSON() == null ? new JSONObject() : new JSONObject(settings.getUserSettingsJSON());
		all.put(identifier, preferences);
		settings.setUserSettingsJSON(all.toString());
		save(location, settings);
	}

	/** Forgets the preferences of the tables of the saved search. */
	public void clearPreferencesSearchSetupPageSavedSearch(String savedSearchID) throws IOException {
		UserPreferencesLocation location = getPreferencesLocationByIdentifier("savedsearch_" + savedSearchID);
		DashboardUserSettings settings = load(location);
		if (settings != null) {
			settings.setUserSettingsJSON(new JSONObject().toString());
			save(location, settings);
		}
	}

	/** Forgets the preferences of the tables of the page that shows no saved search. */
	public void clearPreferencesSearchSetupPageNotSaved(String basePageName) {
		session.removeAttribute(SESSION_PREFIX + "tmp_" + basePageName);
	}

	/** The preferences of the table with the identifier; empty when there are none. */
	public static JSONObject extractSettingsFor(DashboardUserSettings settings, String identifier) {
		if (settings == null || settings.getUserSettingsJSON() == null) {
			return new JSONObject();
		}
		JSONObject preferences = new JSONObject(settings.getUserSettingsJSON()).optJSONObject(identifier);
		return preferences == null ? new JSONObject() : preferences;
	}

	/**
	 * The columns the table shows: the columns the user picked (the preferences' "columns", field
	 * ids in their order, among the setup's display columns), else the columns given.
	 */
	public static VisibleColumns calculateAdaptedVisibleColumnsByPreferences(SearchSetupInformation setup, VisibleColumns columns,
			String identifier, DashboardUserSettings settings) {
		JSONArray picked = extractSettingsFor(settings, identifier).optJSONArray("columns");
		if (picked == null) {
			return columns;
		}
		Map<String, SearchDisplayColumn> displayColumns = new HashMap<String, SearchDisplayColumn>(setup.getDisplayColumns().getDisplayColumnsByName());
		VisibleColumns adapted = new VisibleColumns();
		for (int i = 0; i < picked.length(); i++) {
			SearchDisplayColumn column = displayColumns.remove(picked.optString(i));
			if (column != null) {
				adapted.addColumn(column.getFieldId(), column.isEditable());
			}
		}
		return adapted;
	}
}
