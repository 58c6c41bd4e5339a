/*
 * Persists role definitions in the Role_Definitions table, leaving the generic load, insert,
 * update, soft and hard delete and timestamp update to BaseObjectDB with the table name filled in.
 * Row mapping comes in two forms: loadData adds name, description and company id to the columns
 * the base class reads, while loadDataFromView reads every field from R_-prefixed view columns.
 * findRoleByName is a hand-built query that reuses loadData for the first matching row that is not
 * deleted. setupData supplies the column values the base class writes on insert and update.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

public class RoleDefinitionDB extends BaseObjectDB implements IDestroy {

	public static final String TABLENAME = "Role_Definitions";

	public class Columns {
		public static final String NAME = "DefName";
		public static final String DESCRIPTION = "Description";
		public static final String COMPANY_ID = "Company_Id";
	}

	public class ViewColumns {
		public static final String RoleId = "R_id";
		public static final String RoleDeleted = "R_Deleted";
		public static final String RoleLast_Modified = "R_Last_Modified";
		public static final String RoleName = "R_DefName";
		public static final String RoleDescription = "R_Description";
		public static final String RoleCompanyId = "R_Company_Id";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter fmt) {

	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject roledef) throws SQLException {
		boolean retval = false;

		// The role fields are read only when the base class accepts the row; the object is then
		// marked loaded and unmodified, so a successful call leaves no pending changes.
		retval = super.loadData(rs, roledef);
		if (retval) {
			try {
				((RoleDefinition) roledef).setName(JdbcUtility.getString(rs, Columns.NAME));
				((RoleDefinition) roledef).setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				((RoleDefinition) roledef).setCompanyID(JdbcUtility.getString(rs, Columns.COMPANY_ID));
				((RoleDefinition) roledef).setLoaded(true);
				((RoleDefinition) roledef).setModified(false);
				retval = true;
			} catch (SQLException ex) {
				// Log error and rethrow exception
				LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Reads the object id as a plain string from R_id without the base loader; only runtime
	 * exceptions are caught for logging, while SQL failures propagate directly.
	 */
	protected boolean loadDataFromView(ResultSet rs, RoleDefinition role) throws SQLException {
		boolean retval = false; 

		try {

				role.setObjectID(JdbcUtility.getString(rs, ViewColumns.RoleId));
				role.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.RoleDeleted));
				role.setModTimeStamp(rs.getTimestamp(ViewColumns.RoleLast_Modified));				
				role.setCompanyID(JdbcUtility.getString(rs, ViewColumns.RoleCompanyId));
				role.setDescription(JdbcUtility.getString(rs, ViewColumns.RoleDescription));
				role.setName(JdbcUtility.getString(rs, ViewColumns.RoleName));
				role.setLoaded(true);
				role.setModified(false);
				retval = true;

		} catch (RuntimeException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "loadDataFromView", ex.getMessage());
			throw ex;

		}

		return retval;
	}
	

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {

		return super.load(ctx, TABLENAME, Id, base);

	}

	public boolean findRoleByName(AppContext ctx, String roleName, String companyId, BaseObject base)
			throws SQLException {
		boolean retval = false;
		String statementString = "";
		((RoleDefinition) base).clear();
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// The name is always part of the filter; the company filter below is added only for a
			// non-null, non-empty companyId, so an empty id searches across all companies.
			formatter.addStringWhereField(roleName, Columns.NAME, (short) 1, (short) 4);

			if (companyId != null && companyId.length() > 0) {
				formatter.addIdWhereField(companyId, Columns.COMPANY_ID, (short) 1);
			}

			// Soft-deleted roles are never returned by this lookup.
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first matching row is loaded; further rows with the same name are ignored.
			if (rs.next()) {
				retval = loadData(rs, base);
				if (retval) {
					base.setLoaded(true);
					base.setModified(false);
				}
			} // next
		} catch (SQLException ex) {
			// Log error and rethrow exception
			LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "findRoleByName", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "findRoleByName", statementString, ex);
			throw ex;
		} finally {

			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException ex1) {
				// ignore
			}
		}
		(((RoleDefinition) base)).setModified(false);
		// By here the object has been reset to unmodified whether or not a role was found.
		return retval;
	}

	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject roledef) {

		// Failures while adding fields are logged and swallowed, not passed to the caller.
		try {
			formatter.addStringField(Columns.NAME, ((RoleDefinition) roledef).getName(), true);
			formatter.addStringField(Columns.DESCRIPTION, ((RoleDefinition) roledef).getDescription(), true);
			formatter.addIdField(Columns.COMPANY_ID, ((RoleDefinition) roledef).getCompanyID());
			formatter.addBooleanField("Deleted", (roledef).isDeleted());
			
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RoleDefinitionDB", "setupData", ex.getMessage());
		}

	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}

	// Insert a new role
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
			super.insert(ctx, TABLENAME, Id, base);
	}// insert

	// Mark a role as deleted
	public void markAsDeleted(AppContext ctx, String roleId) throws SQLException, Exception {

			markAsDeleted(ctx, roleId, TABLENAME, Columns.NAME, false);
	}

	@Override
	public void destroy(AppContext ctx, String roleId) throws SQLException {

		destroy(ctx, roleId, TABLENAME);
	}

	@Override
	protected void saveSubitems(AppContext context, BaseObject object) throws SQLException, Exception {
		// No subitems
	}

	/**
	 * Delegates to the base class with this table's name; the caller supplies the timestamp.
	 */
	protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException {
		updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}

}// RoleDefinitionDB
