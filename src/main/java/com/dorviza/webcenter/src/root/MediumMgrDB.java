/*
 * Lists mediums by filters or by modification time, and cleans up mediums that no board refers to
 * through its M1 to M4 columns. The cleanup runs in two steps. First, markAsDeletedUnusedMediums
 * flags as deleted the live mediums that no live board uses. Then destroyUnusedMediums removes
 * flagged mediums that no board row at all uses. Each method logs its failing statement and
 * rethrows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Lists of mediums, and the removal of the mediums no board uses (a board names up to four
 * mediums in its columns M1 to M4).
 */
public class MediumMgrDB extends BaseMgr
{
	/**
	 * The subquery is left open and each caller appends its own closing text.
	 * markAsDeletedUnusedMediums adds " AND b.Deleted = ?)", so only live boards count.
	 * destroyUnusedMediums adds just ")", so any board row, deleted or not, keeps a medium.
	 */
	private static final String NOT_USED = " NOT EXISTS (SELECT 1 FROM Board b WHERE (b.M1 = " + MediumDB.TABLENAME
			+ ".Id OR b.M2 = " + MediumDB.TABLENAME + ".Id OR b.M3 = " + MediumDB.TABLENAME + ".Id OR b.M4 = "
			+ MediumDB.TABLENAME + ".Id)";

	/**
	 * Fills list with the mediums, not deleted, that match filters.
	 */
	public boolean loadList(AppContext ctx, Vector<Medium> list, Vector filters) throws SQLException, Exception
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(MediumDB.TABLENAME);
		// Filter clauses go in before the deleted condition. A null or empty filter list adds
		// none.
		if (filters != null && filters.size() > 0)
			new Filter().buildWhereClause(formatter, filters);
		formatter.addBooleanWhereField(false, "Deleted");
		String statementString = formatter.getStatement();
		list.removeAllElements();
		MediumDB mediumDB = new MediumDB();
		// The statement has no placeholders, so it runs as a plain Statement from the context's
		// connection.
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
			while (rs.next()) {
				Medium medium = new Medium();
				if (mediumDB.loadData(rs, medium)) {
					medium.successfulUpdate();
					list.addElement(medium);
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "MediumMgrDB", "loadList", statementString, ex);
			throw ex;
		}
		// Returns true even when no medium matches, so check the list for results.
		return true;
	}

	/**
	 * The mediums modified at or after modifiedSince (all of them when it is 0 or less), deleted
	 * ones included.
	 */
	public Vector<Medium> loadListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException, Exception
	{
		Vector<Medium> list = new Vector<Medium>();
		String statementString = "SELECT * FROM " + MediumDB.TABLENAME
				+ (modifiedSince > 0 ? " WHERE Last_Modified >= ?" : "");
		MediumDB mediumDB = new MediumDB();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			if (modifiedSince > 0)
				BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "MediumMgrDB");
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Medium medium = new Medium();
					if (mediumDB.loadData(rs, medium)) {
						medium.successfulUpdate();
						list.addElement(medium);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "MediumMgrDB", "loadListModifiedSince", statementString, ex);
			throw ex;
		}
		return list;
	}

	/**
	 * Flags deleted the mediums that no board still in use (not deleted) names.
	 */
	public void markAsDeletedUnusedMediums(AppContext ctx) throws SQLException
	{
		String statementString = "UPDATE " + MediumDB.TABLENAME + " SET Deleted = ?, Last_Modified = ? WHERE Deleted = ? AND"
				+ NOT_USED + " AND b.Deleted = ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			// The parameters, in order, are the new deleted flag, the modification time, the
			// medium's current deleted flag, and the board deleted flag appended after NOT_USED.
			pstmt.setBoolean(1, true);
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pstmt.setBoolean(3, false);
			pstmt.setBoolean(4, false);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "MediumMgrDB", "markAsDeletedUnusedMediums", statementString, ex);
			throw ex;
		}
	}

	/**
	 * Removes the mediums flagged deleted that no board row refers to.
	 */
	public void destroyUnusedMediums(AppContext ctx) throws SQLException
	{
		// Only mediums already flagged deleted are removed, so a medium must first be flagged, by
		// markAsDeletedUnusedMediums or another soft delete.
		String statementString = "DELETE FROM " + MediumDB.TABLENAME + " WHERE Deleted = ? AND" + NOT_USED + ")";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, true);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "MediumMgrDB", "destroyUnusedMediums", statementString, ex);
			throw ex;
		}
	}
}
