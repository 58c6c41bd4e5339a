/*
 * Maps HomePageUserPrefs objects to rows of the preferences table and back. loadData reads a row's
 * columns after the base fields, and setupData hands the same fields plus the deleted flag to the
 * update formatter. loadList fetches one user's rows that are not marked deleted. savePreference
 * builds on loadList: it updates the row for the same section, or inserts a new row under a
 * freshly generated ID.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Loads and saves the homepage section preferences of the users (Homepage_section_preferences),
 * one row per user and section.
 */
public class HomePageUserPrefsDB extends BaseObjectDB<HomePageUserPrefs> implements IDestroy {

	public static final String TABLENAME = "Homepage_section_preferences";

	public static class Columns {
		public static final String SECTION_ID = "HP_Section_ID";
		public static final String USER_ID = "User_ID";
		public static final String PREFERENCES = "Preferences";
		public static final String EXPAND = "Expand";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected HomePageUserPrefs makeItem() {
		return new HomePageUserPrefs();
	}

	@Override
	protected boolean loadData(ResultSet rs, HomePageUserPrefs prefs) throws SQLException {
		// When the base class rejects the row, the preference fields are left unread and loadList
		// skips the row.
		if (!super.loadData(rs, prefs))
			return false;
		prefs.setHomepageSectionID(JdbcUtility.getID(rs, Columns.SECTION_ID));
		prefs.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
		prefs.setPreferences(JdbcUtility.getString(rs, Columns.PREFERENCES));
		prefs.setExpand(JdbcUtility.getBoolean(rs, Columns.EXPAND));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, HomePageUserPrefs prefs) {
		formatter.addIdField(Columns.SECTION_ID, prefs.getHomepageSectionID());
		formatter.addIdField(Columns.USER_ID, prefs.getUserID());
		formatter.addStringField(Columns.PREFERENCES, prefs.getPreferences(), false);
		formatter.addBooleanField(Columns.EXPAND, prefs.isExpand());
		formatter.addBooleanField(DELETED, prefs.isDeleted());
	}

	/**
	 * The undeleted section preferences of user userID.
	 */
	public Vector<HomePageUserPrefs> loadList(AppContext ctx, String userID) throws SQLException {
		Vector<HomePageUserPrefs> list = new Vector<HomePageUserPrefs>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT * FROM " + TABLENAME + " WHERE " + Columns.USER_ID + " = ? AND " + DELETED + " = ?")) {
			ps.setString(1, userID);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					HomePageUserPrefs prefs = new HomePageUserPrefs();
					if (loadData(rs, prefs)) {
						prefs.successfulUpdate();
						list.add(prefs);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Writes prefs over the stored preferences of its user and section, or adds them when there are
	 * none.
	 */
	public void savePreference(AppContext ctx, HomePageUserPrefs prefs) throws SQLException, Exception {
		// Only the user's undeleted rows are searched, so a section whose row was marked deleted
		// gets a new row instead of reviving the old one.
		for (HomePageUserPrefs stored : loadList(ctx, prefs.getUserID())) {
			if (stored.getHomepageSectionID().equals(prefs.getHomepageSectionID())) {
				// prefs takes over the stored row's object ID so that update writes over that row;
				// the first matching section wins and the method returns.
				prefs.setObjectID(stored.getObjectID());
				update(ctx, prefs);
				return;
			}
		}
		// When no stored row matches, a new ID is drawn from the site's generator for section
		// preferences and the row is inserted.
		insert(ctx, ctx.getIdGenerator().getNextHPSectionUserPrefsIndex(ctx.getSiteID()), prefs);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException {
		destroy(ctx, Id, TABLENAME);
	}
}
