/*
 * Maps Group_Roles rows onto GroupRole objects for the shared BaseObjectDB load and save flow.
 * loadData reads the group and role id columns after the base load succeeds. setupData writes
 * those two ids plus the deleted flag. Both methods cast base to GroupRole, so any other
 * BaseObject subclass fails with a ClassCastException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the roles given to groups (table Group_Roles).
 */
public class GroupRoleDB extends BaseObjectDB
{
	public static final String TABLENAME = "Group_Roles";

	public static class Columns
	{
		public static final String GROUP_ID = "Group_Id";
		public static final String ROLE_ID = "Role_Id";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		boolean retval = super.loadData(rs, base);
		// When the superclass load reports false, the two ids are left untouched and false is
		// passed back to the caller.
		if (retval) {
			((GroupRole) base).setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			((GroupRole) base).setRoleDefinitionID(JdbcUtility.getID(rs, Columns.ROLE_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		formatter.addIdField(Columns.GROUP_ID, ((GroupRole) base).getGroupID());
		formatter.addIdField(Columns.ROLE_ID, ((GroupRole) base).getRoleDefinitionID());
		formatter.addBooleanField(DELETED, base.isDeleted());
	}
}
