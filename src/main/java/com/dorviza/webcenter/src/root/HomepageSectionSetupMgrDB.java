package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the default home page setup (table Default_Homepage_Setup): which sections the
 * home page shows by default, in which column and order.
 */
public class HomepageSectionSetupMgrDB extends DefaultHomepageSectionSetupDB
{
	private static final Logger _logger = LogMgr.getLogger(HomepageSectionSetupMgrDB.class);

	/**
	 * The default setups that match where (with ? for values), by column and order.
	 */
	private Vector<HomepageSectionSetup> loadDefaults(AppContext ctx, String where, Object... values) throws SQLException
	{
		return loadSetups(ctx, this, TABLENAME, Columns.ORDER, HomepageSectionSetup::new, where, values);
	}

	/**
	 * The setups of table (read by db) that match where (with ? for values), by column and order.
	 */
	private <T extends HomepageSectionSetup> Vector<T> loadSetups(AppContext ctx, DefaultHomepageSectionSetupDB db, String table,
			String orderColumn, Supplier<T> create, String where, Object... values) throws SQLException
	{
		Vector<T> list = new Vector<T>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(table);
		String statementString = formatter.getStatement() + where + " ORDER BY " + Columns.COLUMN + ", "
				+ orderColumn;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					T setup = create.get();
					if (db.loadData(rs, setup)) {
						setup.successfulUpdate();
						list.add(setup);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		attachSections(ctx, list);
		return list;
	}

	/**
	 * Sets on each setup the home page section it places.
	 */
	private static void attachSections(AppContext ctx, Collection<? extends HomepageSectionSetup> setups) throws SQLException
	{
		HomepageSectionDB sectionDB = new HomepageSectionDB();
		Map<String, HomepageSection> sections = new HashMap<String, HomepageSection>();
		for (HomepageSectionSetup setup : setups) {
			HomepageSection section = sections.get(setup.getHomepageSectionID());
			if (null == section) {
				section = new HomepageSection();
				sectionDB.load(ctx, setup.getHomepageSectionID(), section);
				sections.put(setup.getHomepageSectionID(), section);
			}
			setup.setHomepageSection(section);
		}
	}

	/**
	 * The undeleted setups of table (a company or user setup table) by the owner id in ownerColumn,
	 * each list by column and order.
	 */
	private <T extends HomepageSectionSetup> Map<String, Collection<T>> loadAllSetups(AppContext ctx, DefaultHomepageSectionSetupDB db,
			String table, String ownerColumn, String orderColumn, Supplier<T> create, Function<T, String> owner) throws SQLException
	{
		Map<String, Collection<T>> setups = new LinkedHashMap<String, Collection<T>>();
		List<T> all = new ArrayList<T>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(table);
		String statementString = formatter.getStatement() + " WHERE " + DELETED + " = ? ORDER BY " + ownerColumn + ", " + Columns.COLUMN
				+ ", " + orderColumn;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					T setup = create.get();
					if (db.loadData(rs, setup)) {
						setup.successfulUpdate();
						all.add(setup);
						setups.computeIfAbsent(owner.apply(setup), k -> new ArrayList<T>()).add(setup);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		attachSections(ctx, all);
		return setups;
	}

	/** The company setups by company id. */
	public Map<String, Collection<CompanyHomepageSectionSetup>> loadAllCompanyHPSetups(AppContext ctx) throws SQLException
	{
		return loadAllSetups(ctx, new CompanyHomepageSectionSetupDB(), CompanyHomepageSectionSetupDB.TABLENAME,
				CompanyHomepageSectionSetupDB.Columns.COMPANY_ID, CompanyHomepageSectionSetupDB.Columns.ORDER,
				CompanyHomepageSectionSetup::new, CompanyHomepageSectionSetup::getCompanyID);
	}

	/** The user setups by user id. */
	public Map<String, Collection<UserHomepageSectionSetup>> loadAllUsersHPSetup(AppContext ctx) throws SQLException
	{
		return loadAllSetups(ctx, new UserHomepageSectionSetupDB(), UserHomepageSectionSetupDB.TABLENAME,
				UserHomepageSectionSetupDB.Columns.USER_ID, UserHomepageSectionSetupDB.Columns.ORDER,
				UserHomepageSectionSetup::new, UserHomepageSectionSetup::getUserID);
	}

	private static boolean isTrue(String value)
	{
		return "1".equals(value) || Boolean.parseBoolean(value);
	}

	/** The site default of the simplified GUI flag (profile default SHOW_SIMPLIFIED_GUI). */
	public boolean getSiteDefaultShowSimplifiedGUIFlag(AppContext ctx) throws SQLException
	{
		return isTrue(new ProfileDefaultDB().loadKey(ctx, ProfileFields.SHOW_SIMPLIFIED_GUI));
	}

	/**
	 * The simplified GUI flag of company companyID (table Company_Show_Simplified_GUI), the site
	 * default when the company has none.
	 */
	public boolean getCompanyDefaultShowSimplifiedGUIFlag(AppContext ctx, String companyID) throws SQLException
	{
		String select = "SELECT Show_Simplified_GUI FROM Company_Show_Simplified_GUI WHERE Company_ID = ? AND " + DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(select)) {
			pstmt.setString(1, companyID);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next())
					return rs.getBoolean(1);
			}
		}
		return getSiteDefaultShowSimplifiedGUIFlag(ctx);
	}

	/**
	 * The simplified GUI flag of user userID: the user's profile value, else that of the company of
	 * the user's location, else the site default.
	 */
	public boolean getShowSimplifiedGUIFlagForUser(AppContext ctx, String userID) throws SQLException
	{
		Vector<UserProfileRecord> profiles = new Vector<UserProfileRecord>();
		new UserProfileMgrDB().loadUserProfilesWithNameForUsers(ctx, profiles, ProfileFields.SHOW_SIMPLIFIED_GUI, List.of(userID));
		if (!profiles.isEmpty() && null != profiles.firstElement().getProfileValue() && !profiles.firstElement().getProfileValue().isEmpty())
			return isTrue(profiles.firstElement().getProfileValue());
		return getDefaultShowSimplifiedGUIFlagForUser(ctx, userID);
	}

	/**
	 * The simplified GUI flag user userID gets without a value of his own: that of the company of
	 * the user's location, else the site default.
	 */
	public boolean getDefaultShowSimplifiedGUIFlagForUser(AppContext ctx, String userID) throws SQLException
	{
		String companyID = getCompanyOfUser(ctx, userID);
		return null != companyID ? getCompanyDefaultShowSimplifiedGUIFlag(ctx, companyID) : getSiteDefaultShowSimplifiedGUIFlag(ctx);
	}

	/** The company of the location of user userID; null when there is none. */
	private static String getCompanyOfUser(AppContext ctx, String userID) throws SQLException
	{
		String select = "SELECT l.Company_ID FROM Users u JOIN Locations l ON l.Id = u.Location_Id WHERE u.Id = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(select)) {
			pstmt.setString(1, userID);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Stores the site default of the simplified GUI flag. */
	public void saveSiteDefaultShowSimplifiedGUIFlag(AppContext ctx, boolean showSimplifiedGUI) throws SQLException
	{
		new ProfileDefaultDB().updateProfile(ctx, ProfileFields.SHOW_SIMPLIFIED_GUI, showSimplifiedGUI ? "1" : "0");
	}

	/**
	 * Stores the simplified GUI flag of company companyID: its row is updated (and undeleted), or
	 * a new row is inserted when the company has none.
	 */
	public void saveCompanyDefaultShowSimplifiedGUIFlag(AppContext ctx, boolean showSimplifiedGUI, String companyID)
			throws SQLException
	{
		String update = "UPDATE Company_Show_Simplified_GUI SET Show_Simplified_GUI = ?, " + DELETED
				+ " = ?, Last_Modified = CURRENT_TIMESTAMP WHERE Company_ID = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(update)) {
			pstmt.setBoolean(1, showSimplifiedGUI);
			pstmt.setBoolean(2, false);
			pstmt.setString(3, companyID);
			if (pstmt.executeUpdate() > 0)
				return;
		}
		String insert = "INSERT INTO Company_Show_Simplified_GUI (" + ID + ", Company_ID, Show_Simplified_GUI) VALUES (?, ?, ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(insert)) {
			pstmt.setString(1, ctx.getIdGenerator().getNextCompHPSimpleGUIIndex(ctx.getSiteID()));
			pstmt.setString(2, companyID);
			pstmt.setBoolean(3, showSimplifiedGUI);
			pstmt.executeUpdate();
		}
	}

	/** Removes the simplified GUI flag of company companyID: its users get the site default. */
	public void clearCompanyDefaultShowSimplifiedGUIFlag(AppContext ctx, String companyID) throws SQLException
	{
		String update = "UPDATE Company_Show_Simplified_GUI SET " + DELETED + " = ?, Last_Modified = CURRENT_TIMESTAMP WHERE Company_ID = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(update)) {
			pstmt.setBoolean(1, true);
			pstmt.setString(2, companyID);
			pstmt.executeUpdate();
		}
	}

	/** Stores the user's own simplified GUI flag (his profile value). */
	public void saveUserShowSimplifiedGUIFlag(AppContext ctx, String showSimplifiedGUI, String userID) throws Exception
	{
		new UserProfileDB().updateSingleUserProfileValue(ctx, ProfileFields.SHOW_SIMPLIFIED_GUI, showSimplifiedGUI, userID);
	}

	/** Removes the user's own simplified GUI flag: he gets his default again. */
	public void clearUserShowSimplifiedGUIFlag(AppContext ctx, String userID) throws SQLException
	{
		new UserProfileDB().deleteSingleUserProfileValue(ctx, ProfileFields.SHOW_SIMPLIFIED_GUI, userID);
	}

	private static boolean copyFirst(Vector<? extends HomepageSectionSetup> found, HomepageSectionSetup setup)
	{
		setup.clear();
		if (found.isEmpty())
			return false;
		HomepageSectionSetup first = found.firstElement();
		setup.copy(first);
		setup.setHomepageSectionID(first.getHomepageSectionID());
		setup.setOrder(first.getOrder());
		setup.setColumn(first.getColumn());
		setup.successfulUpdate();
		return true;
	}

	/**
	 * Fills list with the default setups that are not deleted. True when there is any.
	 */
	public boolean loadDefaultHPSetup(AppContext ctx, Vector<HomepageSectionSetup> list) throws SQLException
	{
		list.clear();
		list.addAll(loadDefaults(ctx, " WHERE " + DELETED + " = ?", false));
		return !list.isEmpty();
	}

	public boolean loadDefaultHPSectionSetupByID(AppContext ctx, String Id, HomepageSectionSetup setup) throws SQLException
	{
		return copyFirst(loadDefaults(ctx, " WHERE " + ID + " = ?", Id), setup);
	}

	/**
	 * Loads the default setup of section sectionID; deleted ones only with includeDeleted.
	 */
	public boolean loadDefaultHPSectionSetupBySectionID(AppContext ctx, String sectionID, boolean includeDeleted,
			HomepageSectionSetup setup) throws SQLException
	{
		return copyFirst(includeDeleted ? loadDefaults(ctx, " WHERE " + Columns.SECTION_ID + " = ?", sectionID)
				: loadDefaults(ctx, " WHERE " + Columns.SECTION_ID + " = ? AND " + DELETED + " = ?", sectionID, false), setup);
	}

	/**
	 * Loads the default setup of section sectionID in column; deleted ones only with
	 * includeDeleted.
	 */
	public boolean loadDefaultHPSectionSetupBySectionIDAndColumn(AppContext ctx, String sectionID, short column,
			boolean includeDeleted, HomepageSectionSetup setup) throws SQLException
	{
		String where = " WHERE " + Columns.SECTION_ID + " = ? AND " + Columns.COLUMN + " = ?";
		return copyFirst(includeDeleted ? loadDefaults(ctx, where, sectionID, column)
				: loadDefaults(ctx, where + " AND " + DELETED + " = ?", sectionID, column, false), setup);
	}

	/**
	 * The highest order of the default setups (not deleted) in column; 0 when it is empty.
	 */
	public short getLastDefaultHPSectionSetupIndexByColumn(AppContext ctx, short column) throws SQLException
	{
		short last = 0;
		for (HomepageSectionSetup setup : loadDefaults(ctx, " WHERE " + Columns.COLUMN + " = ? AND " + DELETED + " = ?",
				column, false))
			last = (short) Math.max(last, setup.getOrder());
		return last;
	}

	private static final String NOT_DELETED = " WHERE " + DELETED + " = ?";

	/** Fills list with the setups of user userID that are not deleted. True when there is any. */
	public boolean loadUserHPSetup(AppContext ctx, String userID, Vector<UserHomepageSectionSetup> list) throws SQLException
	{
		list.clear();
		list.addAll(loadSetups(ctx, new UserHomepageSectionSetupDB(), UserHomepageSectionSetupDB.TABLENAME,
				UserHomepageSectionSetupDB.Columns.ORDER, UserHomepageSectionSetup::new,
				NOT_DELETED + " AND " + UserHomepageSectionSetupDB.Columns.USER_ID + " = ?", false, userID));
		return !list.isEmpty();
	}

	/** Fills list with the setups of company companyID that are not deleted. True when there is any. */
	public boolean loadCompanyHPSetup(AppContext ctx, String companyID, Vector<CompanyHomepageSectionSetup> list) throws SQLException
	{
		list.clear();
		list.addAll(loadSetups(ctx, new CompanyHomepageSectionSetupDB(), CompanyHomepageSectionSetupDB.TABLENAME,
				CompanyHomepageSectionSetupDB.Columns.ORDER, CompanyHomepageSectionSetup::new,
				NOT_DELETED + " AND " + CompanyHomepageSectionSetupDB.Columns.COMPANY_ID + " = ?", false, companyID));
		return !list.isEmpty();
	}

	/**
	 * Loads the setup of section sectionID of user userID; deleted ones only with includeDeleted.
	 */
	public boolean loadUserHPSectionSetupBySectionIDAndUserID(AppContext ctx, String sectionID, String userID,
			boolean includeDeleted, UserHomepageSectionSetup setup) throws SQLException
	{
		return loadOwnedSetup(ctx, new UserHomepageSectionSetupDB(), UserHomepageSectionSetupDB.TABLENAME, UserHomepageSectionSetupDB.Columns.USER_ID,
				UserHomepageSectionSetupDB.Columns.ORDER, UserHomepageSectionSetup::new, sectionID, userID, includeDeleted, setup);
	}

	/**
	 * Loads the setup of section sectionID of company companyID; deleted ones only with
	 * includeDeleted.
	 */
	public boolean loadCompanyHPSectionSetupBySectionIDAndCompanyID(AppContext ctx, String sectionID, String companyID,
			boolean includeDeleted, CompanyHomepageSectionSetup setup) throws SQLException
	{
		return loadOwnedSetup(ctx, new CompanyHomepageSectionSetupDB(), CompanyHomepageSectionSetupDB.TABLENAME, CompanyHomepageSectionSetupDB.Columns.COMPANY_ID,
				CompanyHomepageSectionSetupDB.Columns.ORDER, CompanyHomepageSectionSetup::new, sectionID, companyID, includeDeleted, setup);
	}

	/** Loads into setup the owner's setup (of table) of section sectionID. */
	private <T extends HomepageSectionSetup> boolean loadOwnedSetup(AppContext ctx, DefaultHomepageSectionSetupDB db, String table,
			String ownerColumn, String orderColumn, Supplier<T> create, String sectionID, String ownerID, boolean includeDeleted, T setup)
			throws SQLException
	{
		String where = " WHERE " + Columns.SECTION_ID + " = ? AND " + ownerColumn + " = ?";
		Vector<T> found = includeDeleted ? loadSetups(ctx, db, table, orderColumn, create, where, sectionID, ownerID)
				: loadSetups(ctx, db, table, orderColumn, create, where + " AND " + DELETED + " = ?", sectionID, ownerID, false);
		return copyFirst(found, setup);
	}

	/**
	 * The setups of list whose section user userID may see (see
	 * HomepageSectionMgrDB.loadAllHPSectionsForUser), in the order of list.
	 */
	public Vector<HomepageSectionSetup> filterOutInvalidHPSectionsForUser(AppContext ctx, String userID,
			Vector<? extends HomepageSectionSetup> list) throws Exception
	{
		Vector<HomepageSection> sections = new Vector<HomepageSection>();
		new HomepageSectionMgrDB().loadAllHPSectionsForUser(ctx, userID, false, sections);
		Set<String> visible = new HashSet<String>();
		for (HomepageSection section : sections)
			visible.add(section.getObjectID());
		Vector<HomepageSectionSetup> valid = new Vector<HomepageSectionSetup>();
		if (null != list) {
			for (HomepageSectionSetup setup : list) {
				if (visible.contains(setup.getHomepageSectionID()))
					valid.add(setup);
			}
		}
		return valid;
	}

	/**
	 * Fills list with the home page user userID gets when he has set up none of his own: the setup
	 * of the company of his location, else the default setup; only the sections he may see. True
	 * when there is any.
	 */
	public boolean loadDefaultHPSetupForUser(AppContext ctx, String userID, Vector<HomepageSectionSetup> list) throws Exception
	{
		Vector<? extends HomepageSectionSetup> setups = new Vector<HomepageSectionSetup>();
		String companyID = getCompanyOfUser(ctx, userID);
		if (null != companyID) {
			Vector<CompanyHomepageSectionSetup> companySetups = new Vector<CompanyHomepageSectionSetup>();
			loadCompanyHPSetup(ctx, companyID, companySetups);
			setups = companySetups;
		}
		if (setups.isEmpty())
			setups = loadDefaults(ctx, NOT_DELETED, false);
		list.clear();
		list.addAll(filterOutInvalidHPSectionsForUser(ctx, userID, setups));
		return !list.isEmpty();
	}

	/**
	 * The home page of user userID: his own setup, else the one he gets by default (see
	 * loadDefaultHPSetupForUser); only the sections he may see.
	 */
	public Vector<HomepageSectionSetup> loadHomepageForUser(AppContext ctx, String userID) throws Exception
	{
		Vector<UserHomepageSectionSetup> userSetups = new Vector<UserHomepageSectionSetup>();
		if (loadUserHPSetup(ctx, userID, userSetups))
			return filterOutInvalidHPSectionsForUser(ctx, userID, userSetups);
		Vector<HomepageSectionSetup> list = new Vector<HomepageSectionSetup>();
		loadDefaultHPSetupForUser(ctx, userID, list);
		return list;
	}
}
