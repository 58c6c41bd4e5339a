package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lookups over the role groups that home page sections are limited to.
 */
public class HomepageSectionRoleMgrDB extends HomepageSectionRoleDB
{
	private static final Logger _logger = LogMgr.getLogger(HomepageSectionRoleMgrDB.class);

	/**
	 * Fills list with the role groups of section sectionID, with their names, from the view. True
	 * when there is any.
	 */
	public boolean loadRoleGroupsByHPSectionID(AppContext ctx, String sectionID, Vector<HomepageSectionRole> list)
			throws Exception
	{
		list.clear();
		String statementString = "SELECT * FROM " + VIEWNAME + " WHERE HPS_Id = ? ORDER BY G_GroupName";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, sectionID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					HomepageSectionRole role = new HomepageSectionRole();
					if (loadDataFromView(rs, role)) {
						role.successfulUpdate();
						list.add(role);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return !list.isEmpty();
	}

	/**
	 * Loads into role the row that limits section sectionID to group groupID; deleted rows only
	 * with includeDeleted. False when there is none.
	 */
	public boolean findByGroupIDAndSectionID(AppContext ctx, String sectionID, String groupID, boolean includeDeleted,
			HomepageSectionRole role) throws SQLException
	{
		role.clear();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		String statementString = formatter.getStatement() + " WHERE " + Columns.HPSECTIONID + " = ? AND "
				+ Columns.ROLEGROUPID + " = ?" + (includeDeleted ? "" : " AND " + DELETED + " = ?");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, sectionID);
			pstmt.setString(2, groupID);
			if (!includeDeleted)
				pstmt.setBoolean(3, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next() && loadData(rs, role)) {
					role.successfulUpdate();
					return true;
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return false;
	}
}
