package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * List queries over the reports: all of them, the ones a user may run (through the groups and
 * project roles given permission in WC_Reports_Group_Permissions) and the ones whose output
 * setups write into a project or folder.
 */
public class WcReportMgrDB extends WcReportDB
{
	/** The groups user ? is in. */
	private static final String USER_GROUPS = "SELECT Group_Id FROM Users_in_Group WHERE User_Id = ? AND " + DELETED + " = 0";

	/** The roles user ? holds in project ?, directly or through one of the groups. */
	private static final String USER_PROJECT_ROLES = "SELECT Role_ID FROM Project_User_Members WHERE User_Id = ? AND Project_Id = ? AND "
			+ DELETED + " = 0 UNION SELECT Role_ID FROM Project_Group_Members WHERE Project_Id = ? AND " + DELETED
			+ " = 0 AND Group_Id IN (" + USER_GROUPS + ")";

	/** Undeleted permission rows of report ? (then a group condition). */
	private static final String PERMISSION = "SELECT " + ID + " FROM " + WcReportGroupPermissionsDB.TABLENAME + " WHERE "
			+ WcReportGroupPermissionsDB.Columns.REPORT_ID + " = ? AND " + DELETED + " = 0 AND ";

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new WcReportDB());
	}

	private static boolean exists(AppContext ctx, String statementString, Object... values) throws SQLException
	{
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * True when one of the groups of user userID may run report reportID.
	 */
	public boolean hasUserGroupPermissions(AppContext ctx, String reportID, String userID) throws SQLException
	{
		return exists(ctx, PERMISSION + WcReportGroupPermissionsDB.Columns.GROUP_ID + " IN (" + USER_GROUPS + ")", reportID, userID);
	}

	/**
	 * True when one of the groups of user userID, or one of the roles the user holds in project
	 * projectID, may run report reportID.
	 */
	public boolean hasUserProjectPermissions(AppContext ctx, String reportID, String userID, String projectID) throws SQLException
	{
		return hasUserGroupPermissions(ctx, reportID, userID)
				|| exists(ctx, PERMISSION + WcReportGroupPermissionsDB.Columns.GROUP_ID + " IN (" + USER_PROJECT_ROLES + ")", reportID,
						userID, projectID, projectID, userID);
	}

	/**
	 * Adds to list a view, with group permissions, of each undeleted report matching where, by
	 * name.
	 * @return true when one was added.
	 */
	private boolean loadViews(AppContext ctx, Vector<WcReportView> list, String where, Object... values) throws SQLException
	{
		int before = list.size();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = 0"
				+ (null == where ? "" : " AND " + where) + " ORDER BY " + Columns.NAME)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					WcReport report = new WcReport();
					if (loadData(rs, report)) {
						report.successfulUpdate();
						list.add(makeView(ctx, report, true));
					}
				}
			}
		}
		return list.size() > before;
	}

	/**
	 * Replaces the content of list with all reports; with customOnly without the built-in ones.
	 */
	public boolean loadReportList(AppContext ctx, Vector<WcReportView> list, boolean customOnly) throws SQLException
	{
		list.removeAllElements();
		loadViews(ctx, list, null);
		if (customOnly)
			list.removeIf(view -> WcReport.isBuiltInReport(view.getReport().getObjectID()));
		return !list.isEmpty();
	}

	/**
	 * Replaces the content of list with the reports whose name contains reportName, case ignored.
	 */
	public boolean loadSimilarReportNameList(AppContext ctx, String reportName, Vector<WcReportView> list) throws SQLException
	{
		list.removeAllElements();
		return loadViews(ctx, list, "UPPER(" + Columns.NAME + ") LIKE ?", "%" + (null == reportName ? "" : reportName.toUpperCase()) + "%");
	}

	/**
	 * Replaces the content of list with the general reports user userId may run.
	 */
	public boolean loadVisibleGeneralReportList(AppContext ctx, Vector<WcReportView> list, String userId) throws SQLException
	{
		list.removeAllElements();
		return loadViews(ctx, list, Columns.TYPE + " = ? AND " + ID + " IN (SELECT " + WcReportGroupPermissionsDB.Columns.REPORT_ID
				+ " FROM " + WcReportGroupPermissionsDB.TABLENAME + " WHERE " + DELETED + " = 0 AND "
				+ WcReportGroupPermissionsDB.Columns.GROUP_ID + " IN (" + USER_GROUPS + "))", WcReport.ReportType.General, userId);
	}

	/**
	 * Replaces the content of list with the project reports user userId may run in project
	 * projectId: all of them for a project manager.
	 */
	public boolean loadVisibleProjectReportList(AppContext ctx, Vector<WcReportView> list, String userId, String projectId,
			boolean isPM) throws SQLException
	{
		list.removeAllElements();
		if (isPM)
			return loadViews(ctx, list, Columns.TYPE + " = ?", WcReport.ReportType.Project);
		return loadViews(ctx, list, Columns.TYPE + " = ? AND " + ID + " IN (SELECT " + WcReportGroupPermissionsDB.Columns.REPORT_ID
				+ " FROM " + WcReportGroupPermissionsDB.TABLENAME + " WHERE " + DELETED + " = 0 AND ("
				+ WcReportGroupPermissionsDB.Columns.GROUP_ID + " IN (" + USER_GROUPS + ") OR "
				+ WcReportGroupPermissionsDB.Columns.GROUP_ID + " IN (" + USER_PROJECT_ROLES + ")))", WcReport.ReportType.Project, userId,
				userId, projectId, projectId, userId);
	}

	private Set<String> loadReportNames(AppContext ctx, String column, String id) throws SQLException
	{
		Set<String> names = new TreeSet<String>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT r." + Columns.NAME + " FROM " + TABLENAME + " r JOIN "
				+ WcReportOutputSetupDB.TABLENAME + " o ON o." + WcReportOutputSetupDB.Columns.REPORT_ID + " = r." + ID + " WHERE o."
				+ column + " = ? AND o." + DELETED + " = 0 AND r." + DELETED + " = 0")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					names.add(JdbcUtility.getString(rs, Columns.NAME));
			}
		}
		return names;
	}

	/**
	 * The names of the reports with an output setup writing into project projectId.
	 */
	public Set<String> loadReportNamesByProjectID(AppContext ctx, String projectId) throws SQLException
	{
		return loadReportNames(ctx, WcReportOutputSetupDB.Columns.PROJECT_ID, projectId);
	}

	/**
	 * The names of the reports with an output setup writing into folder folderId.
	 */
	public Set<String> loadReportNamesByFolderID(AppContext ctx, String folderId) throws SQLException
	{
		return loadReportNames(ctx, WcReportOutputSetupDB.Columns.FOLDER_ID, folderId);
	}
}
