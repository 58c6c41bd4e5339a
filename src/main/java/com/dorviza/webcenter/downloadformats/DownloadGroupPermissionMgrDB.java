package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.downloadformats.view.DownloadGroupPermissionView;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Builds each group's effective download permissions per doc type and keeps one stored permission
 * row per group and format.
 */
public class DownloadGroupPermissionMgrDB extends DownloadGroupPermissionDB {

	/**
	 * Load <code>Hashtable</code> that contains information about group's
	 * permission for download formats for specified doc types. <br>
	 * <br>
	 * Key - format IDs, Values - DownloadGroupPermissionView instances.
	 * 
	 * @param ctx the application context.
	 * @param groupId the group Id.
	 * @param docTypeId the document type Id.
	 * @return a <code>Hashtable</code> of the results.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	private Hashtable<String, DownloadGroupPermissionView> loadGroupPermissionByDocType(AppContext ctx, String groupId, String docTypeId) throws SQLException, Exception {
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		GroupDB groupDB = new GroupDB();
		DownloadFormatDB formatDB = new DownloadFormatDB();

		// Keyed by format ID. If the view returns several rows for one format, the later row
		// replaces the earlier one.
		Hashtable<String, DownloadGroupPermissionView> resTable = new Hashtable<>();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Group_Download_PermissionsQ");
			// Only enabled, undeleted formats and undeleted permissions and groups are returned. A
			// format filtered out here gets the default permission in
			// loadEffectiveGroupPermission.
			formatter.addStringWhereField(groupId, "DGPR_Group_Id", (short) 1, (short) -1);
			formatter.addStringWhereField(docTypeId, "DF_Doc_Type_Id", (short) 1, (short) -1);
			formatter.addBooleanWhereField(true, "DF_Enabled");
			formatter.addBooleanWhereField(false, "DF_Deleted");
			formatter.addBooleanWhereField(false, "DGPR_Deleted");
			formatter.addBooleanWhereField(false, "G_Deleted");

			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			while (rs.next()) {
				DownloadGroupPermission groupPerm = new DownloadGroupPermission();
				Group group = new Group();
				DownloadFormat format = new DownloadFormat();

				this.loadDataFromView(rs, _jdbcUtil, groupPerm);
				groupDB.loadDataFromView(rs, group);
				formatDB.loadDataFromView(rs, format);

				groupPerm.successfulUpdate();
				format.successfulUpdate();

				DownloadGroupPermissionView groupPermView = new DownloadGroupPermissionView();
				groupPermView.setFormat(format);
				groupPermView.setGroup(group);
				groupPermView.setGroupPerm(groupPerm);

				// The key must be the format's object ID, because loadEffectiveGroupPermission
				// looks entries up by DownloadFormat.getObjectID().
				resTable.put(format.getObjectID(), groupPermView);
			}
		} catch (SQLException ex) {
			// The SQL text is logged with the exception so the failing query can be rerun. The
			// exception is then rethrown unchanged.
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "loadGroupPermissionByDocType", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "loadGroupPermissionByDocType", statementString, ex);
			throw ex;
		} finally {
			// Close failures are swallowed so they cannot replace an exception already in flight
			// or discard the loaded result.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException exs) {} // eat this
		}

		return resTable;
	}

	/**
	 * Load all effective Group Permission for the specified doc type
	 * 
	 * @param ctx the application context.
	 * @param groupId the group Id.
	 * @param docTypeId the document type Id.
	 * @param list a Vector to which the resulting
	 *            <code>DownloadGroupPermissionView</code> instances are added.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 *  
	 */
	public void loadEffectiveGroupPermission(AppContext ctx, String groupId, String docTypeId, Vector<DownloadGroupPermissionView> list) throws Exception {
		// Appends exactly one view per enabled format of the doc type to list, which is not
		// cleared first. Stored rows are used where present, defaults elsewhere.
		GroupDB groupDB = new GroupDB();
		Group group = new Group();
		groupDB.load(ctx, groupId, group);
		//get if admin
		boolean isAdmin = groupDB.isAdmin(ctx, groupId);

		//load all enabled formats for the doc type
		DownloadFormatMgrDB formatMgrDB = new DownloadFormatMgrDB();
		Vector formatList = new Vector();
		formatMgrDB.loadEnabledFormatsByDocType(ctx, docTypeId, formatList, null);

		//load group permissions
		Hashtable groupPermTable = loadGroupPermissionByDocType(ctx, groupId, docTypeId);

		if (formatList != null && formatList.size() > 0) {
			for (int i = 0; i < formatList.size(); i++) {
				DownloadFormat format = (DownloadFormat) formatList.elementAt(i);
				String downloadId = format.getObjectID();
				// Without a stored row, a permission is built in memory only: it has no object ID,
				// is not saved, and is granted only for admin groups.
				if (!groupPermTable.containsKey(downloadId)) {

					//there is no such group permissions for Format
					DownloadGroupPermission groupPerm = new DownloadGroupPermission();
					groupPerm.setDownloadID(downloadId);
					//if admin, granted for all formats
					groupPerm.setGranted(isAdmin ? true : false);
					groupPerm.setGroupID(groupId);

					DownloadGroupPermissionView groupPermView = new DownloadGroupPermissionView();
					groupPermView.setFormat(format);
					groupPermView.setGroupPerm(groupPerm);
					groupPermView.setGroup(group);
					list.addElement(groupPermView);
				} else {
					//there is groupPermission
					DownloadGroupPermissionView groupPermView = (DownloadGroupPermissionView) groupPermTable.get(downloadId);
					// The admin override changes only the returned object. The stored Granted
					// value is left as it is.
					if (isAdmin) { //if group is admin
						groupPermView.getGroupPerm().setGranted(true);
					}
					list.addElement(groupPermView);
				}
			}
		}
	}

	/**
	 * Set group permission for specified download format
	 * 
	 * @param ctx the application context.
	 * @param groupId the group Id.
	 * @param downloadId the download format Id.
	 * @param granted New state of <code>granted</code> flag.
	 */
	public void setGroupPermission(AppContext ctx, String groupId, String downloadId, boolean granted) throws Exception {

		DownloadGroupPermission groupPerm = findGroupPermission(ctx, groupId, downloadId, false);
		// An existing row is reused and undeleted if it was marked deleted, so a group never gets
		// a second row for the same format.
		if (groupPerm != null) {
			groupPerm.setGranted(granted);
			if (groupPerm.isDeleted())
				groupPerm.setDeleted(false);

			update(ctx, groupPerm);
		} else {
			// A new site-scoped ID is drawn only when no row exists for this group and format.
			String id = ctx.getIdGenerator().getNextDownloadGroupPermissionID(ctx.getSiteID());

			groupPerm = new DownloadGroupPermission();
			groupPerm.setDownloadID(downloadId);
			groupPerm.setGranted(granted);
			groupPerm.setGroupID(groupId);

			this.insert(ctx, id, groupPerm);
		}
	}

}
