package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the roles given to users directly (table User_Roles). The view UserRolesQ joins
 * each with its user (U_ columns) and role definition (R_ columns).
 */
public class UserRoleDB extends BaseObjectDB
{
	public static final String TABLENAME = "User_Roles";

	public static class Columns
	{
		public static final String USER_ID = "User_Id";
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
		if (retval) {
			((UserRole) base).setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			((UserRole) base).setRoleDefinitionID(JdbcUtility.getID(rs, Columns.ROLE_ID));
		}
		return retval;
	}

	/**
	 * Reads the user role of a UserRolesQ row. jdbc is not used; the static JdbcUtility reads.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbc, UserRole userRole) throws SQLException
	{
		userRole.setObjectID(JdbcUtility.getID(rs, "UR_Id"));
		userRole.setDeleted(JdbcUtility.getBoolean(rs, "UR_Deleted"));
		userRole.setModTimeStamp(rs.getTimestamp("UR_Last_Modified"));
		userRole.setUserID(JdbcUtility.getID(rs, "U_Id"));
		userRole.setRoleDefinitionID(JdbcUtility.getID(rs, "R_id"));
		return null != userRole.getObjectID() && userRole.getObjectID().length() > 0;
	}

	/**
	 * Reads the user of a UserRolesQ row.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbc, User user) throws SQLException
	{
		return new UserDB().loadDataFromView(rs, user);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		formatter.addIdField(Columns.USER_ID, ((UserRole) base).getUserID());
		formatter.addIdField(Columns.ROLE_ID, ((UserRole) base).getRoleDefinitionID());
		formatter.addBooleanField(DELETED, base.isDeleted());
	}
}
