package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Loads the list of approval types and removes the deleted ones.
 */
public class ApprovalTypeListDB extends BaseMgr
{
	/**
	 * Appends the approval types that are not deleted, in display order, to list. True when the
	 * query ran.
	 */
	public boolean loadList(AppContext ctx, Vector list) throws SQLException, Exception
	{
		String statementString = "SELECT * FROM " + ApprovalTypeDB.TABLENAME + " WHERE Deleted = ? ORDER BY "
				+ ApprovalTypeDB.Columns.DISPLAY_ORDER;
		ApprovalTypeDB typeDB = new ApprovalTypeDB();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ApprovalType type = new ApprovalType();
					if (typeDB.loadData(rs, type)) {
						type.successfulUpdate();
						list.addElement(type);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ApprovalTypeListDB", "loadList", statementString, ex);
			throw ex;
		}
		return true;
	}

	/**
	 * Removes the approval types flagged deleted more than age hours ago.
	 */
	public static void cleanup(AppContext ctx, int age, final AtomicBoolean running) throws SQLException, Exception
	{
		cleanup(ctx, age, running, ApprovalTypeDB.TABLENAME, new ApprovalTypeDB());
	}
}
