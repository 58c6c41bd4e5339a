package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Loads the approval statuses given on a document version and removes the deleted ones.
 */
public class ApprovalStatusListDB extends BaseMgr
{
	/**
	 * Fills list with the approval statuses, not deleted, given on docVersionID in projectId (in
	 * every project when projectId is empty). True when any was found.
	 */
	public boolean loadListByDocVersionID(AppContext ctx, Vector list, String projectId, String docVersionID)
			throws SQLException, Exception
	{
		boolean byProject = StringUtils.checkForValue(projectId);
		String statementString = "SELECT * FROM " + ApprovalStatusDB.TABLENAME + " WHERE "
				+ ApprovalStatusDB.Columns.VERSION_ID + " = ? AND Deleted = ?"
				+ (byProject ? " AND " + ApprovalStatusDB.Columns.PROJECT_ID + " = ?" : "") + " ORDER BY Last_Modified";
		ApprovalStatusDB statusDB = new ApprovalStatusDB();
		list.removeAllElements();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, docVersionID);
			pstmt.setBoolean(2, false);
			if (byProject)
				pstmt.setString(3, projectId);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ApprovalStatus status = new ApprovalStatus();
					if (statusDB.loadData(rs, status)) {
						status.successfulUpdate();
						list.addElement(status);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ApprovalStatusListDB", "loadListByDocVersionID", statementString, ex);
			throw ex;
		}
		return !list.isEmpty();
	}

	/**
	 * Removes the approval statuses flagged deleted more than age hours ago.
	 */
	public static void cleanup(AppContext ctx, int age, final AtomicBoolean running) throws SQLException, Exception
	{
		cleanup(ctx, age, running, ApprovalStatusDB.TABLENAME, new ApprovalStatusDB());
	}
}
