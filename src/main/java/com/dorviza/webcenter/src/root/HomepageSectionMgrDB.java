package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lookups over the home page sections: all of them, those a user may see, one with its role
 * groups.
 */
public class HomepageSectionMgrDB extends HomepageSectionDB
{
	private static final Logger _logger = LogMgr.getLogger(HomepageSectionMgrDB.class);

	/**
	 * The sections (not deleted) that match where (with ? for values), in default order.
	 */
	private Vector<HomepageSection> loadSections(AppContext ctx, String where, Object... values) throws SQLException
	{
		Vector<HomepageSection> list = new Vector<HomepageSection>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		String statementString = formatter.getStatement() + " WHERE " + DELETED + " = ?" + where + " ORDER BY "
				+ Columns.DEFAULT_ORDER;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, false);
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 2, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					HomepageSection section = new HomepageSection();
					if (loadData(rs, section)) {
						section.successfulUpdate();
						list.add(section);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return list;
	}

	private static void loadRoles(AppContext ctx, HomepageSection section) throws Exception
	{
		Vector<HomepageSectionRole> roles = new Vector<HomepageSectionRole>();
		new HomepageSectionRoleMgrDB().loadRoleGroupsByHPSectionID(ctx, section.getObjectID(), roles);
		section.setRoleGroups(roles);
		section.successfulUpdate();
	}

	/**
	 * Loads section sectionID with its role groups. False when it does not load.
	 */
	public boolean loadSectionByID(AppContext ctx, String sectionID, HomepageSection section) throws Exception
	{
		if (!load(ctx, sectionID, section))
			return false;
		loadRoles(ctx, section);
		return true;
	}

	/**
	 * Fills list with the sections that are not deleted. True when there is any.
	 */
	public boolean loadAllHPSections(AppContext ctx, Vector<HomepageSection> list) throws SQLException
	{
		list.clear();
		list.addAll(loadSections(ctx, ""));
		return !list.isEmpty();
	}

	/**
	 * Fills list with the sections user userID may see: those limited to no role group and those
	 * limited to a group the user belongs to; with loadRoles each gets its role groups.
	 */
	public boolean loadAllHPSectionsForUser(AppContext ctx, String userID, boolean loadRoles, Vector<HomepageSection> list)
			throws Exception
	{
		list.clear();
		list.addAll(loadSections(ctx, " AND (NOT EXISTS (SELECT 1 FROM " + HomepageSectionRoleDB.TABLENAME + " r WHERE r."
				+ HomepageSectionRoleDB.Columns.HPSECTIONID + " = " + TABLENAME + "." + ID + " AND r." + DELETED
				+ " = ?) OR EXISTS (SELECT 1 FROM " + HomepageSectionRoleDB.TABLENAME + " r JOIN Users_in_Group u ON u.Group_Id = r."
				+ HomepageSectionRoleDB.Columns.ROLEGROUPID + " WHERE r." + HomepageSectionRoleDB.Columns.HPSECTIONID + " = "
				+ TABLENAME + "." + ID + " AND r." + DELETED + " = ? AND u.User_Id = ? AND u." + DELETED + " = ?))", false,
				false, userID, false));
		if (loadRoles) {
			for (HomepageSection section : list)
				loadRoles(ctx, section);
		}
		return !list.isEmpty();
	}

	/**
	 * Removes from section sectionID the role groups whose group was deleted.
	 */
	public void handleGroupRoleRemovalConsistency(AppContext ctx, String sectionID) throws SQLException, Exception
	{
		String statementString = "SELECT r." + ID + " FROM " + HomepageSectionRoleDB.TABLENAME + " r JOIN Groups g ON g."
				+ ID + " = r." + HomepageSectionRoleDB.Columns.ROLEGROUPID + " WHERE r." + HomepageSectionRoleDB.Columns.HPSECTIONID
				+ " = ? AND r." + DELETED + " = ? AND g." + DELETED + " = ?";
		Vector<String> stale = new Vector<String>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, sectionID);
			pstmt.setBoolean(2, false);
			pstmt.setBoolean(3, true);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					stale.add(JdbcUtility.getID(rs, ID));
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		HomepageSectionRoleDB roleDB = new HomepageSectionRoleDB();
		for (String roleID : stale)
			roleDB.markAsDeleted(ctx, roleID);
	}
}
