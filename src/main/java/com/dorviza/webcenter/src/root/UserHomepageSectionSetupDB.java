/*
 * Persists user-placed homepage sections by reusing the section mapping of
 * DefaultHomepageSectionSetupDB, pointing it at User_Homepage_Setup with Section_Order as the
 * order column and adding the User_ID column on read and write.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the homepage sections a user has placed (table User_Homepage_Setup).
 */
public class UserHomepageSectionSetupDB extends DefaultHomepageSectionSetupDB
{
	public static final String TABLENAME = "User_Homepage_Setup";

	public static class Columns
	{
		public static final String USER_ID = "User_ID";
		public static final String ORDER = "Section_Order";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected String orderColumn()
	{
		return Columns.ORDER;
	}

	@Override
	protected boolean loadData(ResultSet rs, HomepageSectionSetup setup) throws SQLException
	{
		boolean retval = super.loadData(rs, setup);
		// The user id is read only when the base mapping accepted the row; the cast expects a
		// UserHomepageSectionSetup.
		if (retval) {
			((UserHomepageSectionSetup) setup).setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, HomepageSectionSetup setup)
	{
		// User_ID is added ahead of the inherited fields, and the cast fails with a
		// ClassCastException for a plain HomepageSectionSetup.
		formatter.addIdField(Columns.USER_ID, ((UserHomepageSectionSetup) setup).getUserID());
		super.setupData(formatter, setup);
	}
}
