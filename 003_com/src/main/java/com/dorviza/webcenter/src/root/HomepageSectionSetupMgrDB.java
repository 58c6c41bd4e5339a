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
		return list;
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
