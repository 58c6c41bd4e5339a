/*
 * Soft-deletes the approver rows of a project by setting the deleted flag and the last-modified
 * time instead of removing them. The table name comes through the BaseObjectDB tableName hook, and
 * a failing update is logged with its SQL and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

/**
 * Rows of project_approver_list: the users and groups listed as approvers of a project.
 */
public class ProjectApproverDB extends BaseObjectDB<BaseObject>
{
	public static final String TABLENAME = "project_approver_list";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_ID";
		public static final String USER_ID = "User_ID";
		public static final String GROUP_ID = "Group_ID";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	/**
	 * Flags deleted the rows of the project for the user userID, or else the group groupID.
	 */
	public void markAsDeleted(AppContext ctx, String projectID, String userID, String groupID) throws SQLException
	{
		// When userID is in id format the user's rows are matched and groupID is ignored;
		// otherwise the group's rows are matched with groupID.
		boolean byUser = IdGenerator.isIDFormat(userID);
		String statementString = "UPDATE " + TABLENAME + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ? WHERE "
				+ Columns.PROJECT_ID + " = ? AND " + (byUser ? Columns.USER_ID : Columns.GROUP_ID) + " = ? AND " + DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBoolean(1, true);
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(3, projectID);
			pstmt.setString(4, byUser ? userID : groupID);
			// Only rows not yet deleted are touched, so repeating the call keeps the first
			// deletion time.
			pstmt.setBoolean(5, false);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectApproverDB", "markAsDeleted", statementString, ex);
			throw ex;
		}
	}
}
