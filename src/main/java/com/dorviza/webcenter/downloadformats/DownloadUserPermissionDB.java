/*
 * Maps DownloadUserPermission objects to the DOWNLOAD_USER_PERMISSIONS table and reads them from
 * the User_Download_PermissionsQ view, building on BaseObjectDB. loadData fills the permission
 * fields after the base class has read its shared fields. loadDataFromView reads the prefixed view
 * columns and forces granted for admin rows. findUserPermission looks a row up by user and format,
 * and insert uses it to keep one row per pair, reviving a soft-deleted row instead of adding a
 * duplicate. setupData supplies the column values that the base class writes on insert and update.
 */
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

public class DownloadUserPermissionDB extends BaseObjectDB<BaseObject> {
	public static final String TABLENAME = "DOWNLOAD_USER_PERMISSIONS";
	public static final String VIEWNAME = "User_Download_PermissionsQ";

	/**
	 * Unprefixed column names, used for direct queries and writes against the table.
	 */
	public class Columns {
		public static final String DownloadID = "Format_Id";
		public static final String UserID = "User_Id";
		public static final String Granted = "Granted";
	}

	/**
	 * View column names carry the DUPR_ prefix; IsAdmin is present only in the view and is read
	 * only by loadDataFromView.
	 */
	public class ViewColumns {
		public static final String Id = "DUPR_Id";
		public static final String Deleted = "DUPR_Deleted";
		public static final String Last_Modified = "DUPR_Last_Modified";
		public static final String DownloadID = "DUPR_Format_Id";
		public static final String UserID = "DUPR_User_Id";
		public static final String Granted = "DUPR_Granted";
		public static final String IsAdmin = "DUPR_isAdmin";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {

	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject downloadPerm) throws SQLException {
		boolean retval = false;

		// The base class reads the shared fields first; the permission fields are read only when
		// it reports success, otherwise false is returned unchanged.
		retval = super.loadData(rs, downloadPerm);
		if (retval) {
			// A cast to DownloadUserPermission fails with ClassCastException, which is a
			// RuntimeException and so is logged and rethrown by the second handler.
			try {
				((DownloadUserPermission) downloadPerm).setDownloadID(JdbcUtility.getID(rs, Columns.DownloadID));
				((DownloadUserPermission) downloadPerm).setGranted(JdbcUtility.getBoolean(rs, Columns.Granted));
				((DownloadUserPermission) downloadPerm).setUserID(JdbcUtility.getID(rs, Columns.UserID));
				retval = true;
			} catch (SQLException sqle) {
				LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "loadData", sqle.getMessage());
				throw sqle;
			} catch (RuntimeException rte) {
				LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "loadData", rte.getMessage());
				throw rte;
			}
		}
		return retval;
	}

	/**
	 * Loads object data from User_Download_PermissionsQ view
	 * 
	 * @param rs a <code>ResultSet</code> containing information about the
	 *            Download Permission object.
	 * @param userPerm a <code>DownloadUserPermission</code> instance that will be
	 *            loaded with the specified data.
	 * @return a <code>boolean</code> indicating whether the specified object
	 *         was loaded.
	 * @throws Exception Error reading the data
	 */
	protected boolean loadDataFromView(ResultSet rs, DownloadUserPermission userPerm) throws Exception {
		boolean retval = false;

		try {
			// Unlike loadData, every field, including the ID, deleted flag and timestamp, is read
			// here from the view columns.
			userPerm.setObjectID(JdbcUtility.getID(rs, ViewColumns.Id));
			userPerm.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			userPerm.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified));

			userPerm.setDownloadID(JdbcUtility.getID(rs, ViewColumns.DownloadID));
			boolean isAdmin = JdbcUtility.getBoolean(rs, ViewColumns.IsAdmin);
			// The admin flag overrides the stored value: an admin row with Granted false is still
			// loaded as granted.
			if (isAdmin) {
				userPerm.setGranted(true);
			} else
				userPerm.setGranted(JdbcUtility.getBoolean(rs, ViewColumns.Granted));
			userPerm.setUserID(JdbcUtility.getID(rs, ViewColumns.UserID));
			// Any failure is logged and rethrown, so this method either returns true or throws; it
			// never returns false.
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Find the Download Format Permission of a user for a download format.
	 * Returns <code>null</code> if no such permission exists.
	 * 
	 * @param ctx the application context.
	 * @param userId the a user ID.
	 * @param downloadId the a download format ID.
	 * @param applyDeleted a <code>boolean</code> indicating whether to apply
	 *            the Deleted rule.
	 * @return a <code>DownloadUserPermission</code> instance.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	public DownloadUserPermission findUserPermission(AppContext ctx, String userId, String downloadId, boolean applyDeleted) throws SQLException, Exception {
		DownloadUserPermission userPerm = null;
		String statementString = "";

		ResultSet rs = null;
		Statement s = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			// The base table is queried rather than the view, so the row matches the plain column
			// names that loadData reads.
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(userId, Columns.UserID, (short) 1, (short) -1);
			formatter.addStringWhereField(downloadId, Columns.DownloadID, (short) 1, (short) -1);
			// With applyDeleted false, soft-deleted rows are returned too; insert relies on this
			// to revive a deleted row instead of creating a second one for the same pair.
			if (applyDeleted)
				formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			// Only the first matching row is used; when none matches, null is returned.
			if (rs.next()) {
				userPerm = new DownloadUserPermission();
				loadData(rs, userPerm);
				// The setters called by loadData set _Modified, so the flag is reset here to keep
				// a freshly found object from looking changed.
				userPerm.setLoaded(true);
				userPerm.setModified(false);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "findUserPermission", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "findUserPermission", statementString, ex);
			throw ex;
		} finally {
			// Close errors are swallowed so they cannot replace the result or an exception already
			// being thrown.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException exs) {} // eat this
		}

		return userPerm;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject format) {
		// Exceptions are logged and not rethrown, so a failure leaves the formatter with only the
		// fields added before it.
		try {
			formatter.addIdField(Columns.DownloadID, ((DownloadUserPermission) format).getDownloadID());
			formatter.addIdField(Columns.UserID, ((DownloadUserPermission) format).getUserID());
			formatter.addBooleanField(Columns.Granted, ((DownloadUserPermission) format).isGranted());
			// The Deleted column is written on every save, which is how a caller clearing the
			// deleted flag before update revives the row.
			formatter.addBooleanField("Deleted", format.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionDB", "setupData", ex.getMessage());
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception, NameConflictException {
		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		
		String userId = ((DownloadUserPermission) base).getUserID();
		String downloadId = ((DownloadUserPermission) base).getDownloadID();

		DownloadUserPermission existObject = new DownloadUserPermission();
		
		// The new object made just above is replaced by this lookup, which includes soft-deleted
		// rows.
		existObject = findUserPermission(ctx, userId, downloadId, false);
		
		if (existObject != null) {

			if (!existObject.isDeleted()) {
				// A live row for the same user and format makes insert fail.
				throw new Exception("Cannot set permissions for User ID " + 
									userId + " for download format ID " + downloadId);
			} else {
				// A deleted row is revived under its own ID and the passed Id is discarded. The
				// caller's object is cleared, reloaded from the stored row, and saved with granted
				// false, so any granted value set before the call is not kept.
				unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
				Id = existObject.getObjectID();
				((DownloadUserPermission) base).clear();
				load(ctx, Id, base);
				((DownloadUserPermission) base).setGranted(false);
				update(ctx, base);
			}
		} else {
			// With no row for the pair, a new row is written under the caller's Id.
			super.insert(ctx, TABLENAME, Id, base);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject _projectUserPerm) throws SQLException, Exception {
		//do nothing
	}

	/**
	 * Mark DownloadUserPermission as deleted 
	 * 
	 * @param ctx the application context.
	 * @param Id the Id.
	 * @throws SQLException Error executing SQL
	 * @throws Exception Other internal error
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		// Soft delete: the row stays in the table, so a later insert for the same user and format
		// revives it instead of adding a new row.
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		BaseObjectDB.destroy(ctx, Id, TABLENAME);
	}

}
