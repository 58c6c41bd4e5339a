package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.downloadformats.view.DownloadUserPermissionView;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Resolves a user's effective download permissions per doc type from explicit user rows, the
 * user's groups, and admin status.
 */
public class DownloadUserPermissionMgrDB extends DownloadUserPermissionDB {

	/**
	 * Load <code>Hashtable</code> that contains information about user's
	 * permission for download formats for specified doc types. <br>
	 * <br>
	 * Key - Download IDs, Values - DownloadUserPermissionView instances.
	 * 
	 * @param ctx the application context.
	 * @param userId a user Id.
	 * @param docTypeId the document type Id.
	 * @return a <code>Hashtable</code> of the results.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	private Hashtable loadUserPermissionByDocType(AppContext ctx, String userId, String docTypeId) throws SQLException, Exception {
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		UserDB userDB = new UserDB();
		DownloadFormatDB formatDB = new DownloadFormatDB();

		// Keyed by format ID. If the view returns several rows for one format, the later row
		// replaces the earlier one.
		Hashtable resTable = new Hashtable();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(VIEWNAME);
			formatter.addStringWhereField(userId, ViewColumns.UserID, (short) 1, (short) -1);
			formatter.addStringWhereField(docTypeId, "DF_Doc_Type_Id", (short) 1, (short) -1);
			formatter.addBooleanWhereField(true, "DF_Enabled");
			formatter.addBooleanWhereField(false, "DF_Deleted");
			// Deleted user rows are excluded, so those formats fall back to the permission
			// inherited from groups.
			formatter.addBooleanWhereField(false, ViewColumns.Deleted);
			formatter.addBooleanWhereField(false, "U_Deleted");

			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			while (rs.next()) {
				DownloadUserPermission userPerm = new DownloadUserPermission();
				User user = new User();
				DownloadFormat format = new DownloadFormat();

				this.loadDataFromView(rs, userPerm);
				userDB.loadDataFromView(rs, user);
				formatDB.loadDataFromView(rs, format);

				userPerm.successfulUpdate();
				user.successfulUpdate();
				format.successfulUpdate();

				DownloadUserPermissionView userPermView = new DownloadUserPermissionView();
				userPermView.setFormat(format);
				userPermView.setUser(user);
				userPermView.setUserPerm(userPerm);

				resTable.put(format.getObjectID(), userPermView);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "findUserPermission", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "findUserPermission", statementString, ex);
			throw ex;
		} finally {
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
	 * Get inherited user permission from group permissions: returns TRUE if at
	 * least one of user's group has access to Download Format.
	 * 
	 * @param ctx the application context.
	 * @param userId a String object.
	 * @param downloadId a String object.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	protected boolean loadInheritedUserPermission(AppContext ctx, String userId, String downloadId) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean res = false;
		try {
			// The statement selecting the user's undeleted group IDs is built first and passed as
			// the value matched against DGPR_Group_Id below.
			SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
			formatterSelect.clear();
			formatterSelect.setView("Users_In_Group");
			formatterSelect.addResultField("Group_Id");
			formatterSelect.addIdWhereField(userId, "User_Id", (short) 1);
			formatterSelect.addBooleanWhereField(false, "Deleted");

			String subStatementString = formatterSelect.getStatement();

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Group_Download_PermissionsQ");
			formatter.addResultField("DGPR_Granted", (short) 11);
			formatter.addResultField("DGPR_isAdmin", (short) 11);
			formatter.addIdWhereField(downloadId, "DGPR_Format_Id", (short) 1);
			formatter.addBooleanWhereField(true, "DF_Enabled");
			formatter.addStringWhereField(subStatementString, "DGPR_Group_Id", (short) 9, (short) -1);
			formatter.addBooleanWhereField(false, "DGPR_Deleted");
			formatter.addBooleanWhereField(false, "G_Deleted");
			formatter.addBooleanWhereField(false, "DF_Deleted");

			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first returned row is read. If the user has no matching group row, the
			// result stays false.
			if (rs.next()) {
				// Column indexes follow the addResultField order above: 1 is DGPR_Granted, 2 is
				// DGPR_isAdmin. An admin group grants access regardless of DGPR_Granted.
				boolean isAdmin = JdbcUtility.getInt(rs, 2) != 0;
				if (isAdmin) { //at least one group-admin - return true;
					res = true;
				} else {
					res = JdbcUtility.getInt(rs, 1) != 0; // true if any of the
														  // user's groups is granted
				}
			}

		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionMgrDB", "loadInheritedUserPermission", statementString, ex);
			throw ex;
		} finally {
			try {
				if (s != null)
					s.close();
				if (rs != null)
					rs.close();
			} catch (Exception ee) {} //eat this
		}

		return res;
	}

	/**
	 * 
	 * @param ctx
	 * @param userId
	 * @param docTypeId
	 * @param list a Vector to which the resulting
	 * <code>DownloadUserPermissionView</code> instances are added.
	 * @throws Exception
	 */
	public void loadEffectiveUserPermission(AppContext ctx, String userId, String docTypeId, Vector<DownloadUserPermissionView> list) throws Exception {
		UserDB userDB = new UserDB();
		User user = new User();
		userDB.load(ctx, userId, user);
		//get if admin
		boolean isAdmin = userDB.isAdmin(ctx, userId);

		//load all enabled formats for the doc type
		DownloadFormatMgrDB formatMgrDB = new DownloadFormatMgrDB();
		Vector formatList = new Vector();
		formatMgrDB.loadEnabledFormatsByDocType(ctx, docTypeId, formatList, null);

		//load user permissions
		Hashtable userPermTable = loadUserPermissionByDocType(ctx, userId, docTypeId);

		if (formatList != null && formatList.size() > 0) {
			for (int i = 0; i < formatList.size(); i++) {
				DownloadFormat format = (DownloadFormat) formatList.elementAt(i);
				String downloadId = format.getObjectID();
				if (!userPermTable.containsKey(downloadId)) {
					//there is no such user permissions for Format
					// we need load inherited user permission
					boolean granted = loadInheritedUserPermission(ctx, userId, downloadId);
					// Built in memory only: no object ID and not saved.
					DownloadUserPermission userPerm = new DownloadUserPermission();
					userPerm.setDownloadID(downloadId);
					userPerm.setGranted(isAdmin ? true : granted);
					userPerm.setUserID(userId);

					DownloadUserPermissionView userPermView = new DownloadUserPermissionView();
					userPermView.setFormat(format);
					userPermView.setUserPerm(userPerm);
					userPermView.setUser(user);
					list.addElement(userPermView);
				} else { //there is userPermission
					DownloadUserPermissionView userPermView = (DownloadUserPermissionView) userPermTable.get(downloadId);
					// The admin override changes only the returned object, not the stored row.
					if (isAdmin) { //if user is admin
						userPermView.getUserPerm().setGranted(true);
					}
					list.addElement(userPermView);
				}
			}
		}
	}

	/**
	 * Set user permission for specified download format
	 * 
	 * @param ctx the application context.
	 * @param userId a String object.
	 * @param downloadId a String object.
	 * @param granted a boolean representing <code>granted</code> flag.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	public void setUserPermission(AppContext ctx, String userId, String downloadId, boolean granted) throws Exception {

		DownloadUserPermission userPerm = findUserPermission(ctx, userId, downloadId, false);
		// An existing row is reused and undeleted if it was marked deleted, so no second row
		// appears for the same user and format.
		if (userPerm != null) {
			userPerm.setGranted(granted);
			if (userPerm.isDeleted())
				userPerm.setDeleted(false);

			update(ctx, userPerm);
		} else {
			String id = ctx.getIdGenerator().getNextDownloadUserPermissionID(ctx.getSiteID());

			userPerm = new DownloadUserPermission();
			userPerm.setDownloadID(downloadId);
			userPerm.setGranted(granted);
			userPerm.setUserID(userId);

			this.insert(ctx, id, userPerm);
		}
	}

	/**
	 * Marks every explicit user row for the doc type as deleted, so loadEffectiveUserPermission
	 * falls back to group permissions. Only rows that pass the loadUserPermissionByDocType filters
	 * are affected.
	 */
	public void restoreDefaultUserPermission(AppContext ctx, String userId, String docTypeId) throws Exception {
		// Restore to the default "Inherited" permission 
		Hashtable deleteTable = loadUserPermissionByDocType(ctx, userId, docTypeId);
		if (!deleteTable.isEmpty()) {
			Enumeration en = deleteTable.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				DownloadUserPermissionView userPermView = (DownloadUserPermissionView) deleteTable.get(key);
				markAsDeleted(ctx, userPermView.getUserPerm().getObjectID());
			}
		}
	}

	/**
	 * 
	 * @param ctx
	 * @param userId
	 * @param docTypeId
	 * @param list <ul>
	 * <li> Upon successful return, the specified <code>Vector</code> is
	 * re-initialized and loaded with the result set.
	 * (e.g. list.removeAllElements())<br/>
	 * <li> If a valid <code>Vector</code> instance is specified, it is
	 * cleared (i.e. list.removeAllElements()) prior to populating the
	 * collection. <br/>
	 * <li> <code>null</code> value for the list parameter is also acceptable.<br/>
	 * </ul>
	 * @throws Exception
	 */
	public void loadUserAvailableFormatsByDocType(AppContext ctx, String userId, String docTypeId, Vector list) throws Exception {
		// With null, results go into a local Vector that the caller never sees.
		if (list == null) {
			list = new Vector();
		} else {
			list.removeAllElements();
		}
		Vector permList = new Vector();
		//load effective user permissions for doc type
		loadEffectiveUserPermission(ctx, userId, docTypeId, permList);
		if (permList != null && permList.size() > 0) {
			for (int i = 0; i < permList.size(); i++) {
				DownloadUserPermissionView userPermView = (DownloadUserPermissionView) permList.elementAt(i);
				DownloadFormat format = userPermView.getFormat();
				boolean granted = userPermView.getUserPerm().isGranted();
				// Only granted formats are returned, in the order loadEnabledFormatsByDocType
				// produced them.
				if (granted) {
					list.addElement(format);
				}
			}
		}
	}
}
