/*
 * Maps rows of the Medium table, each pairing a board ID with a flute ID, to Medium objects and
 * back, and finds a medium by that pair. Loading reads the base columns through BaseObjectDB and
 * then the two IDs. Saving writes the two IDs and the deleted flag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Loads and saves mediums, the board and flute combinations (table Medium).
 */
public class MediumDB extends BaseObjectDB<Medium> implements IDestroy
{
	public static final String TABLENAME = "Medium";

	public static class Columns
	{
		public static final String BOARD_ID = "boardid";
		public static final String FLUTE_ID = "fluteid";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected Medium makeItem()
	{
		return new Medium();
	}

	@Override
	protected boolean loadData(ResultSet rs, Medium medium) throws SQLException
	{
		// The two IDs are read only when the base columns loaded.
		boolean retval = super.loadData(rs, medium);
		if (retval) {
			medium.setBoardID(JdbcUtility.getID(rs, Columns.BOARD_ID));
			medium.setFluteID(JdbcUtility.getID(rs, Columns.FLUTE_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, Medium medium)
	{
		formatter.addIdField(Columns.BOARD_ID, medium.getBoardID());
		formatter.addIdField(Columns.FLUTE_ID, medium.getFluteID());
		formatter.addBooleanField(DELETED, medium.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, Medium medium) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, medium);
	}

	/**
	 * The medium of boardID and fluteID, or null. With applyDeletedFlag only one that is not
	 * deleted; otherwise a deleted one is found too.
	 */
	public Medium findByBoardFluteID(AppContext ctx, String boardID, String fluteID, boolean applyDeletedFlag)
			throws SQLException
	{
		// The deleted clause and its third placeholder are added together, so parameter 3 is bound
		// only when applyDeletedFlag is set.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.BOARD_ID + " = ? AND "
				+ Columns.FLUTE_ID + " = ?" + (applyDeletedFlag ? " AND " + DELETED + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, boardID);
			pstmt.setString(2, fluteID);
			if (applyDeletedFlag)
				pstmt.setBoolean(3, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row is read. With no ORDER BY, which row comes first
				// when several share the pair is up to the database.
				if (rs.next()) {
					Medium medium = new Medium();
					if (loadData(rs, medium)) {
						medium.successfulUpdate();
						return medium;
					}
				}
			}
		}
		catch (SQLException ex) {
			// The failing statement is logged with the class and method names, then rethrown.
			LogMgr.getLogger().logp(Level.SEVERE, "MediumDB", "findByBoardFluteID", statementString, ex);
			throw ex;
		}
		// Null means that no row matched or that the row did not load.
		return null;
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
