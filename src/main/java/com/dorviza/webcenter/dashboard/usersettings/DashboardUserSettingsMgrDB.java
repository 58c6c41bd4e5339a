/*
 * Persists each user's dashboard settings. save looks up the user's existing row through
 * loadByUserAndDashboardRef, then either inserts it under a new ID or updates that row. Both entry
 * points first call checkReference, so exactly one of the dashboard and saved search IDs must be
 * in ID format. loadData and setupData map the four columns and the deleted flag, with the
 * settings JSON stored as UTF-8 bytes.
 */
package com.dorviza.webcenter.dashboard.usersettings;

import com.dorviza.webcenter.exceptions.DashboardUserSettingsException;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the rows of Dashboard_User_Settings: one row a user and dashboard, or a user
 * and saved search.
 */
public class DashboardUserSettingsMgrDB extends BaseObjectDB<DashboardUserSettings> {

	public static final String TABLENAME = "Dashboard_User_Settings";

	public class Columns {
		public static final String SETTINGS = "Settings";
		public static final String USER_ID = "User_ID";
		public static final String DASHBOARD_ID = "Dashboard_ID";
		public static final String SAVED_SEARCH_ID = "Saved_Search_ID";
	}

	/**
	 * Writes the settings over the user's row for the same dashboard (or saved search), or inserts
	 * a new row when the user has none yet.
	 */
	public DashboardUserSettings save(AppContext ctx, DashboardUserSettings dus)
			throws SQLException, DashboardUserSettingsException, Exception {
		// A request that names both references or neither fails here with
		// DashboardUserSettingsException, before any row is looked up.
		checkReference(dus.getDashboardID(), dus.getSavedSearchID());
		// activeOnly is false, so rows marked as deleted are found as well; a user whose row was
		// deleted gets that row written over instead of a second row inserted.
		DashboardUserSettings stored = loadByUserAndDashboardRef(ctx, dus.getUserID(), dus.getDashboardID(),
				dus.getSavedSearchID(), false);
		if (stored == null) {
			String id = ctx.getIdGenerator().getNextDashboardUserSettingsID(ctx.getSiteID());
			super.insert(ctx, TABLENAME, id, dus);
		} else {
			// The found row is the one overwritten: its object ID is copied onto dus before
			// update, and the returned dus carries that ID.
			dus.setObjectID(stored.getObjectID());
			super.update(ctx, TABLENAME, dus);
		}
		return dus;
	}

	/**
	 * The user's settings for a dashboard or, when dashboardID is not an id, for a saved search;
	 * null when none are stored. With activeOnly, rows marked as deleted are skipped.
	 */
	public DashboardUserSettings loadByUserAndDashboardRef(AppContext ctx, String userID, String dashboardID,
			String savedSearchID, boolean activeOnly) throws SQLException, DashboardUserSettingsException {
		checkReference(dashboardID, savedSearchID);
		// byDashboard picks which column the second parameter matches. checkReference has already
		// ensured exactly one ID is in ID format, so when the dashboard ID is not, the saved
		// search ID is.
		boolean byDashboard = IdGenerator.isIDFormat(dashboardID);
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		setupResultFields(formatter);
		// Example: for a dashboard ID with activeOnly true, the formatter's select gets "WHERE
		// User_ID = ? AND Dashboard_ID = ? AND", then the deleted column compared to 0.
		String statementString = formatter.getStatement() + " WHERE " + Columns.USER_ID + " = ? AND "
				+ (byDashboard ? Columns.DASHBOARD_ID : Columns.SAVED_SEARCH_ID) + " = ?"
				+ (activeOnly ? " AND " + DELETED + " = 0" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, userID);
			pstmt.setString(2, byDashboard ? dashboardID : savedSearchID);
			try (ResultSet rs = pstmt.executeQuery()) {
				DashboardUserSettings dus = new DashboardUserSettings();
				if (rs.next() && loadData(rs, dus)) {
					dus.successfulUpdate();
					return dus;
				}
			}
		}
		return null;
	}

	private static void checkReference(String dashboardID, String savedSearchID) throws DashboardUserSettingsException {
		// Equal results mean both references are given or neither is.
		if (IdGenerator.isIDFormat(dashboardID) == IdGenerator.isIDFormat(savedSearchID)) {
			throw new DashboardUserSettingsException("Exactly one of the dashboard and saved search IDs must be given.");
		}
	}

	@Override
	protected boolean loadData(ResultSet rs, DashboardUserSettings dus) throws SQLException {
		boolean retval = super.loadData(rs, dus);
		if (retval) {
			dus.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			dus.setDashboardID(JdbcUtility.getID(rs, Columns.DASHBOARD_ID));
			dus.setSavedSearchID(JdbcUtility.getID(rs, Columns.SAVED_SEARCH_ID));
			byte[] settings = JdbcUtility.getBytes(rs, Columns.SETTINGS);
			// A NULL Settings column becomes an empty string, the field's default, so callers
			// never get null JSON text.
			dus.setUserSettingsJSON(settings == null ? "" : new String(settings, StandardCharsets.UTF_8));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DashboardUserSettings dus) {
		formatter.addIdField(Columns.USER_ID, dus.getUserID());
		formatter.addIdField(Columns.DASHBOARD_ID, dus.getDashboardID());
		formatter.addIdField(Columns.SAVED_SEARCH_ID, dus.getSavedSearchID());
		// UTF-8 here matches the decoding in loadData, so settings text round-trips unchanged.
		formatter.addPreparedByteArrayField(Columns.SETTINGS, dus.getUserSettingsJSON().getBytes(StandardCharsets.UTF_8));
		formatter.addBooleanField(DELETED, dus.isDeleted());
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DashboardUserSettings makeItem() {
		return new DashboardUserSettings();
	}
}
