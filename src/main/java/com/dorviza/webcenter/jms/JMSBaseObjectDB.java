/*
 * Reads and writes JMSBaseObject accounts with plain JDBC over the connection ctx gives. load and
 * loadList map each row through loadData; insert and update share execute, which binds the same
 * six parameters in one order; blockUser and DeleteUser share executeUpdate. Every method logs a
 * failing statement with its SQL text and rethrows the SQLException. Only statements and result
 * sets are closed here, never the connection.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves tunnel client accounts in JMS_USERS, keyed by USERID (the table has no ID,
 * Deleted or Last_Modified column).
 */
public class JMSBaseObjectDB
{
	private static final Logger log = LogMgr.getLogger(JMSBaseObjectDB.class);

	public static final String TABLENAME = "JMS_USERS";

	public class Columns
	{
		public static final String USERID = "USERID";
		public static final String PASSWD = "PASSWD";
		public static final String CLIENTID = "CLIENTID";
		public static final String BLOCKED = "BLOCKED";
		public static final String UPSTREAM = "UPSTREAM";
		public static final String DOWNSTREAM = "DOWNSTREAM";
	}

	private static void loadData(ResultSet rs, JMSBaseObject object) throws SQLException
	{
		object.setUserID(rs.getString(Columns.USERID));
		// The object ID is set to the user ID, the key every other method looks rows up by.
		object.setObjectID(object.getUserID());
		object.setPassword(rs.getString(Columns.PASSWD));
		object.setClientID(rs.getString(Columns.CLIENTID));
		// Flag columns are read as shorts and any non-zero value counts as true; getShort gives 0
		// for SQL NULL, so NULL reads as false.
		object.setBlocked(0 != rs.getShort(Columns.BLOCKED));
		object.setUpstream(0 != rs.getShort(Columns.UPSTREAM));
		object.setDownstream(0 != rs.getShort(Columns.DOWNSTREAM));
		// Called after the setters, each of which has set _Modified.
		object.successfulUpdate();
	}

	/**
	 * Loads the account userID into object; false when there is none.
	 */
	public boolean load(AppContext ctx, String userID, JMSBaseObject object) throws SQLException
	{
		// Cleared first, so when no row matches, object holds the cleared values rather than what
		// it held before.
		object.clear();
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.USERID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, userID);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row is read.
				if (!rs.next())
					return false;
				loadData(rs, object);
				return true;
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, JMSBaseObjectDB.class.getSimpleName(), "load", statementString, ex);
			throw ex;
		}
	}

	/**
	 * Adds every account to list, ordered by user ID.
	 */
	public void loadList(AppContext ctx, List<JMSBaseObject> list) throws SQLException
	{
		// Rows are appended; list is not cleared first, so entries already in it stay ahead of the
		// loaded ones.
		String statementString = "SELECT * FROM " + TABLENAME + " ORDER BY " + Columns.USERID;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);
			 ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				JMSBaseObject object = new JMSBaseObject();
				loadData(rs, object);
				list.add(object);
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, JMSBaseObjectDB.class.getSimpleName(), "loadList", statementString, ex);
			throw ex;
		}
	}

	public void insert(AppContext ctx, JMSBaseObject object) throws SQLException
	{
		// USERID comes last so that insert and update share execute's binding order: five values,
		// then the user ID as the sixth (the WHERE key in update).
		execute(ctx, "INSERT INTO " + TABLENAME + " (" + Columns.PASSWD + ", " + Columns.CLIENTID + ", " + Columns.BLOCKED + ", "
				+ Columns.UPSTREAM + ", " + Columns.DOWNSTREAM + ", " + Columns.USERID + ") VALUES (?, ?, ?, ?, ?, ?)", object);
	}

	public void update(AppContext ctx, JMSBaseObject object) throws SQLException
	{
		execute(ctx, "UPDATE " + TABLENAME + " SET " + Columns.PASSWD + " = ?, " + Columns.CLIENTID + " = ?, " + Columns.BLOCKED
				+ " = ?, " + Columns.UPSTREAM + " = ?, " + Columns.DOWNSTREAM + " = ? WHERE " + Columns.USERID + " = ?", object);
	}

	private static void execute(AppContext ctx, String statementString, JMSBaseObject object) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, object.getPassword());
			pstmt.setString(2, object.getClientID());
			// Booleans are stored as 1 or 0, which matches loadData's non-zero test.
			pstmt.setShort(3, (short) (object.isBlocked() ? 1 : 0));
			pstmt.setShort(4, (short) (object.isUpstream() ? 1 : 0));
			pstmt.setShort(5, (short) (object.isDownstream() ? 1 : 0));
			pstmt.setString(6, object.getUserID());
			// The changed-row count is not checked: an update for a user ID with no row changes
			// nothing and raises no error.
			pstmt.executeUpdate();
			// After a write the object ID again equals the user ID, as loadData sets it.
			object.setObjectID(object.getUserID());
			object.successfulUpdate();
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, JMSBaseObjectDB.class.getSimpleName(), "execute", statementString, ex);
			throw ex;
		}
	}

	public void blockUser(AppContext ctx, String userID) throws SQLException
	{
		// Sets BLOCKED by key alone, without loading the account; a user ID with no row changes
		// nothing.
		executeUpdate(ctx, "UPDATE " + TABLENAME + " SET " + Columns.BLOCKED + " = 1 WHERE " + Columns.USERID + " = ?", userID);
	}

	public void DeleteUser(AppContext ctx, String userID) throws SQLException
	{
		executeUpdate(ctx, "DELETE FROM " + TABLENAME + " WHERE " + Columns.USERID + " = ?", userID);
	}

	/**
	 * Shared by blockUser and DeleteUser: binds the user ID as the only parameter and ignores the
	 * changed-row count.
	 */
	private static void executeUpdate(AppContext ctx, String statementString, String userID) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, userID);
			pstmt.executeUpdate();
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, JMSBaseObjectDB.class.getSimpleName(), "executeUpdate", statementString, ex);
			throw ex;
		}
	}
}
