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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
		Vector<HomepageSectionSetup> list = new Vector<HomepageSectionSetup>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		String statementString = formatter.getStatement() + where + " ORDER BY " + Columns.COLUMN + ", "
				+ Columns.ORDER;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					HomepageSectionSetup setup = new HomepageSectionSetup();
					if (loadData(rs, setup)) {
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
		String select = "SELECT l.Company_ID FROM Users u JOIN Locations l ON l.Id = u.Location_Id WHERE u.Id = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(select)) {
			pstmt.setString(1, userID);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next() && null != rs.getString(1))
					return getCompanyDefaultShowSimplifiedGUIFlag(ctx, rs.getString(1));
			}
		}
		return getSiteDefaultShowSimplifiedGUIFlag(ctx);
	}

	private static boolean copyFirst(Vector<HomepageSectionSetup> found, HomepageSectionSetup setup)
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
}
