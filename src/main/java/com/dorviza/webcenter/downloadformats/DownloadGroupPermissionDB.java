package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class DownloadGroupPermissionDB extends BaseObjectDB<BaseObject> {
	public static final String TABLENAME = "DOWNLOAD_GROUP_PERMISSIONS";
	public static final String VIEWNAME = "Group_Download_PermissionsQ";

	/**
	 * Column names of the DOWNLOAD_GROUP_PERMISSIONS table. ViewColumns holds the DGPR_-prefixed
	 * names of the same data in the view.
	 */
	public class Columns {
		public static final String DownloadID = "Format_Id";
		public static final String GroupID = "Group_Id";
		public static final String Granted = "Granted";
	}

	public class ViewColumns {
		public static final String Id = "DGPR_Id";
		public static final String Deleted = "DGPR_Deleted";
		public static final String Last_Modified = "DGPR_Last_Modified";
		public static final String DownloadID = "DGPR_Format_Id";
		public static final String GroupID = "DGPR_Group_Id";
		public static final String Granted = "DGPR_Granted";
		public static final String IsAdmin = "DGPR_isAdmin";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {

	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject downloadPerm) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, downloadPerm);
		if (retval) {
			try {
				((DownloadGroupPermission) downloadPerm).setDownloadID(JdbcUtility.getID(rs, Columns.DownloadID));
				((DownloadGroupPermission) downloadPerm).setGranted(JdbcUtility.getBoolean(rs, Columns.Granted));
				((DownloadGroupPermission) downloadPerm).setGroupID(JdbcUtility.getID(rs, Columns.GroupID));
				retval = true;
			} catch (SQLException sqle) {
				LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "loadData", sqle.getMessage());
				throw sqle;
			} catch (RuntimeException rte) {
				LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "loadData", rte.getMessage());
				throw rte;
			}
		}
		return retval;
	}

	/**
	 * Loads object data from Group_Download_PermissionsQ view
	 * 
	 * @param rs a <code>ResultSet</code> containing information about the
	 *            Download Permission object.
	 * @param groupPerm a <code>DownloadGroupPermission</code> instance that will be
	 *            loaded with the specified data.
	 * @return a <code>boolean</code> indicating whether the specified object
	 *         was loaded.
	 * @throws Exception Error reading the data
	 */
	protected boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, DownloadGroupPermission groupPerm) throws Exception {
		boolean retval = false;

		try {
			groupPerm.setObjectID(JdbcUtility.getID(rs, ViewColumns.Id));
			groupPerm.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			groupPerm.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified));

			groupPerm.setDownloadID(JdbcUtility.getID(rs, ViewColumns.DownloadID));
			boolean isAdmin = JdbcUtility.getBoolean(rs, ViewColumns.IsAdmin);
			if (isAdmin) {
				groupPerm.setGranted(true);
			} else
				groupPerm.setGranted(JdbcUtility.getBoolean(rs, ViewColumns.Granted));
			groupPerm.setGroupID(JdbcUtility.getID(rs, ViewColumns.GroupID));
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Find the Download Format Permission of a group for a download format.
	 * Returns <code>null</code> if no such permission exists.
	 * 
	 * @param ctx the application context.
	 * @param groupId the group ID.
	 * @param downloadId the a download format ID.
	 * @param applyDeleted a <code>boolean</code> indicating whether to apply
	 *            the Deleted rule.
	 * @return a <code>DownloadGroupPermission</code> instance.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	public DownloadGroupPermission findGroupPermission(AppContext ctx, String groupId, String downloadId, boolean applyDeleted) throws SQLException, Exception {
		// Queries the table, not the view. With applyDeleted false, rows marked deleted are
		// returned too. Only the first row is read, and null means no row.
		DownloadGroupPermission groupPerm = null;
		String statementString = "";

		ResultSet rs = null;
		Statement s = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(groupId, Columns.GroupID, (short) 1, (short) -1);
			formatter.addStringWhereField(downloadId, Columns.DownloadID, (short) 1, (short) -1);
			if (applyDeleted)
				formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			if (rs.next()) {
				groupPerm = new DownloadGroupPermission();
				loadData(rs, groupPerm);
				// Reset after loading, because the setters in loadData set _Modified even though
				// nothing has changed since the read.
				groupPerm.setLoaded(true);
				groupPerm.setModified(false);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "findGroupPermission", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "findGroupPermission", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException exs) {} // eat this
		}

		return groupPerm;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject format) {
		try {
			formatter.addIdField(Columns.DownloadID, ((DownloadGroupPermission) format).getDownloadID());
			formatter.addIdField(Columns.GroupID, ((DownloadGroupPermission) format).getGroupID());
			formatter.addBooleanField(Columns.Granted, ((DownloadGroupPermission) format).isGranted());
			// Deleted is written from the object, so an update can also undelete a row.
			formatter.addBooleanField("Deleted", format.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadGroupPermissionDB", "setupData", ex.getMessage());
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception, NameConflictException {
		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		
		// At most one row per group and format. An undeleted duplicate is refused with a plain
		// Exception.
		String groupId = ((DownloadGroupPermission) base).getGroupID();
		String downloadId = ((DownloadGroupPermission) base).getDownloadID();

		DownloadGroupPermission existObject = new DownloadGroupPermission();
		
		existObject = findGroupPermission(ctx, groupId, downloadId, false);
		
		if (existObject != null) {

			if (!existObject.isDeleted()) {
				throw new Exception("Cannot set permissions for Group ID " + 
									groupId + " for download format ID " + downloadId);
			} else {
				// A row marked deleted is revived under its existing ID, which replaces the Id
				// passed in. It is then reloaded and saved with the requested granted value.
				boolean granted = ((DownloadGroupPermission) base).isGranted();
				unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
				Id = existObject.getObjectID();
				((DownloadGroupPermission) base).clear();
				load(ctx, Id, base);
				((DownloadGroupPermission) base).setGranted(granted);
				update(ctx, base);
			}
		} else {
			super.insert(ctx, TABLENAME, Id, base);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject _groupPerm) throws SQLException, Exception {
		//do nothing
	}

	/**
	 * Mark DownloadGroupPermission as deleted 
	 * 
	 * @param ctx the application context.
	 * @param Id the Id.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		// Rows marked this way are still found by findGroupPermission with applyDeleted false, so
		// insert or setGroupPermission can revive them.
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		BaseObjectDB.destroy(ctx, Id, TABLENAME);
	}

}
