package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The UserProfileMgrDB class is responsible for any database access
 * related to a list of UserProfile objects.
 * 
 * @see UserProfile
 */
public class UserProfileMgrDB extends BaseMgr {
	
	/**
	 * jdbc connection database Utility 
	 */
	JdbcUtility _jdbcUtil = new JdbcUtility();
	/**
	 * Loads the IDs of all non-deleted users having the given profile value.
	 * @param ctx
	 * @param userList
	 * @param profileName
	 * @param profileValue
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean loadListOfUsersWithProfileValue( AppContext ctx, Vector userList, String profileName, String profileValue ) throws SQLException, Exception {
		// Returns true once every row has been read. Failures are rethrown after logging rather
		// than reported as false.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("view_user_profile");

			UserProfileDB userProfileDB = new UserProfileDB();
			userProfileDB.setupResultFields(formatter);
			formatter.addStringWhereField(profileName, "profile_name", (short)1, (short)-1);
			formatter.addStringWhereField(profileValue, "profile_value", (short)1, (short)-1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("userName", (short)4);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			UserProfileRecord userProfileRecord = null;
			// The list is cleared only after the query has run, so a failed query leaves the
			// caller's previous contents in place.
			userList.removeAllElements();
			while (rs.next()) {
				userProfileRecord = new UserProfileRecord();
				// Rows that loadData rejects are skipped. Only the user ID of each accepted row is
				// collected, in userName order.
				if (true == userProfileDB.loadData(rs, userProfileRecord)) {
					userList.addElement(userProfileRecord.getUserID());
				}
			}

			retval = true;
		} catch (java.sql.SQLException ex) {
			LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "UserProfileMgrDB", "loadListOfUsersWithProfileValue", statementString, ex); //$NON-NLS-1$
			throw ex;
		} catch (java.lang.Exception ex) {
			LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "UserProfileMgrDB", "loadListOfUsersWithProfileValue", statementString, ex); //$NON-NLS-1$
			throw ex;
		} finally {
			// Close errors are swallowed so they cannot replace an exception already being thrown.
			// The result set is closed before its statement.
			try {
				if (null != rs ) { rs.close(); }
				if (null != s ) { s.close(); }
			} catch (SQLException x) {}
		}

		return retval;
	}

	/**
	 * Replaces the menu configuration profile value oldValue with newValue.
	 * @param ctx
	 * @param profileName
	 * @param newValue
	 * @param oldValue
	 * @param menuChange
	 * @throws SQLException
	 * @throws Exception
	 */
	public void replaceUserProfileValues(AppContext ctx, String profileName, String newValue, String oldValue, boolean menuChange) throws SQLException, Exception {

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView("user_profile");

			formatter.addTimestampField("last_modified");
			// Every user_profile row that has Profile_Name WC_MENU_CONFIG and Value equal to
			// oldValue is rewritten, whichever user it belongs to.
			formatter.addStringField("Value", newValue,true);
			//Mark user profile record with Config_Profile to be deleted
			if(menuChange && newValue.equalsIgnoreCase("00001_0000000001")){
				formatter.addBooleanField("Deleted", true);	
			}
			formatter.addStringWhereField(oldValue,"Value", (short)1, (short)-1);
			formatter.addStringWhereField("WC_MENU_CONFIG","Profile_Name", (short)1, (short)-1);
			
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);

		} catch (java.sql.SQLException ex) {
			LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "UserProfileMgrDB", "replaceUserProfileValues", statementString, ex); //$NON-NLS-1$
			throw ex;
		} catch (java.lang.Exception ex) {
			LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "UserProfileMgrDB", "replaceUserProfileValues", statementString, ex); //$NON-NLS-1$
			throw ex;
		} finally {
			try {
				if (null != rs ) { rs.close(); }
				if (null != s ) { s.close(); }
			} catch (SQLException x) {}
		}

	}

	/**
	 * The records of profile profileName of the undeleted users (view_user_profile) matching where,
	 * with values bound after the name.
	 */
	private List<UserProfileRecord> loadRecords(AppContext ctx, String profileName, String where, Object... values) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(UserProfileDB.VIEWNAME);
		formatter.addStatementWhereField(UserProfileDB.ViewColumns.ProfileName + " = ?" + (null == where ? "" : " AND " + where));
		String statementString = formatter.getStatement();
		List<UserProfileRecord> records = new ArrayList<UserProfileRecord>();
		UserProfileDB userProfileDB = new UserProfileDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(statementString)) {
			ps.setString(1, profileName);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 2, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					UserProfileRecord record = new UserProfileRecord();
					if (userProfileDB.loadData(rs, record)) {
						record.successfulUpdate();
						records.add(record);
					}
				}
			}
		} catch (SQLException | RuntimeException ex) {
			LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "UserProfileMgrDB", "loadRecords", statementString, ex);
			throw ex;
		}
		return records;
	}

	/**
	 * The records of profile profileName of all users.
	 */
	public List<UserProfileRecord> loadProfileRecordsByKey(AppContext ctx, String profileName) throws SQLException {
		return loadRecords(ctx, profileName, null);
	}

	/**
	 * The viewer workspace preferences (WC_VIEWER_WORKSPACE) set to workspace workspaceId.
	 */
	public List<UserProfileRecord> getUsersUsingWorkspace(AppContext ctx, String workspaceId) throws SQLException {
		return loadRecords(ctx, "WC_VIEWER_WORKSPACE", UserProfileDB.ViewColumns.ProfileValue + " = ?", workspaceId);
	}

	/**
	 * Replaces the content of list with the records of profile profileName of the users userIds.
	 * @return true when there is one.
	 */
	public boolean loadUserProfilesWithNameForUsers(AppContext ctx, Vector<UserProfileRecord> list, String profileName, List<String> userIds)
			throws SQLException {
		list.removeAllElements();
		if (null == userIds || userIds.isEmpty()) {
			return false;
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < userIds.size(); i++) {
			marks.append(i == 0 ? "?" : ", ?");
		}
		list.addAll(loadRecords(ctx, profileName, UserProfileDB.ViewColumns.User_ID + " IN (" + marks + ")", userIds.toArray()));
		return !list.isEmpty();
	}
}
