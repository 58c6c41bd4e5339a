/*
 * Maps MgrGroupVis rows to the managers_group_visibility table for single reads and writes, and to
 * the joined view for lists. loadData lets the base class read its columns first and then adds the
 * two IDs, and setupData supplies the columns to write. The list loaders pass loadView a
 * constructor and readViewRow, which fills each item from the view's wider row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Reads and writes the rows of managers_group_visibility; lists come from
 * Managers_Group_VisibilityQ with the user's and the group's names.
 */
public class MgrGroupVisDB extends ManagerVisibilityDB<MgrGroupVis>
{
	public static final String TABLENAME = "managers_group_visibility";
	public static final String VIEWNAME = "Managers_Group_VisibilityQ";

	public static class Columns
	{
		public static final String USER_ID = "User_ID";
		public static final String GROUP_ID = "Group_ID";
	}

	public MgrGroupVisDB()
	{
		super(TABLENAME, VIEWNAME);
	}

	@Override
	protected MgrGroupVis makeItem()
	{
		return new MgrGroupVis();
	}

	@Override
	protected boolean loadData(ResultSet rs, MgrGroupVis vis) throws SQLException
	{
		// When the base read rejects the row, the IDs are not read and false is passed on, so
		// callers treat the row as not loaded.
		if (!super.loadData(rs, vis))
			return false;
		vis.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
		vis.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, MgrGroupVis vis)
	{
		// Only the two IDs and the deleted flag are written here; the names, visibility type and
		// role flag are not written by this method.
		formatter.addIdField(Columns.USER_ID, vis.getUserID());
		formatter.addIdField(Columns.GROUP_ID, vis.getGroupID());
		formatter.addBooleanField(DELETED, vis.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, MgrGroupVis vis) throws SQLException
	{
		return load(ctx, TABLENAME, Id, vis);
	}

	/** The row of userID and groupID, deleted or not unless applyDeletedFlag; null when none. */
	public MgrGroupVis findMgrGroupVisRecord(AppContext ctx, String userID, String groupID, boolean applyDeletedFlag)
			throws SQLException
	{
		// With applyDeletedFlag false no DELETED condition is added, so a soft-deleted pair is
		// found too; with true only rows whose DELETED is 0 match.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.USER_ID + " = ? AND " + Columns.GROUP_ID + " = ?"
				+ (applyDeletedFlag ? " AND " + DELETED + " = 0" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			ps.setString(1, userID);
			ps.setString(2, groupID);
			try (ResultSet rs = ps.executeQuery()) {
				MgrGroupVis vis = new MgrGroupVis();
				// Only the first matching row is read; if there is none, or loadData rejects it,
				// the method falls through to null.
				if (rs.next() && loadData(rs, vis)) {
					vis.successfulUpdate();
					return vis;
				}
			}
		}
		return null;
	}

	/** Fills list with the groups that manager userID sees, that match filterList. */
	public boolean loadByUserID(AppContext ctx, String userID, Vector<MgrGroupVis> list, List filterList)
			throws SQLException
	{
		// Rows are keyed on User_ID and ordered by group name; the literal column name equals
		// Columns.USER_ID.
		return loadView(ctx, "User_ID", userID, list, filterList, "groupname", MgrGroupVis::new, MgrGroupVisDB::readViewRow);
	}

	/** Fills list with the managers who see group groupID, that match filterList. */
	public boolean loadByGroupID(AppContext ctx, String groupID, Vector<MgrGroupVis> list, Vector filterList)
			throws SQLException
	{
		// Same view lookup, keyed on Group_ID and ordered by user name.
		return loadView(ctx, "Group_ID", groupID, list, filterList, "username", MgrGroupVis::new, MgrGroupVisDB::readViewRow);
	}

	/** The view row's own columns. */
	private static void readViewRow(ResultSet rs, MgrGroupVis vis) throws SQLException
	{
		vis.setUserID(JdbcUtility.getID(rs, "User_ID"));
		vis.setGroupID(JdbcUtility.getID(rs, "Group_ID"));
		vis.setUserName(JdbcUtility.getString(rs, "username"));
		vis.setFirstName(JdbcUtility.getString(rs, "firstname"));
		vis.setLastName(JdbcUtility.getString(rs, "lastname"));
		vis.setGroupName(JdbcUtility.getString(rs, "groupname"));
		// rs.getInt returns 0 for SQL NULL, so a missing visibility type reads as 0.
		vis.setVisType(rs.getInt("visType"));
		vis.setRole(JdbcUtility.getBoolean(rs, "isRole"));
	}
}
