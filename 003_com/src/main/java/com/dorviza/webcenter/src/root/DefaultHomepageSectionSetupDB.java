package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the system default homepage section setup (table Default_Homepage_Setup).
 */
public class DefaultHomepageSectionSetupDB extends BaseObjectDB
{
	public static final String TABLENAME = "Default_Homepage_Setup";

	public static class Columns
	{
		public static final String SECTION_ID = "Homepage_Section_ID";
		public static final String ORDER = "Default_Order";
		public static final String COLUMN = "Layout_Column";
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
			HomepageSectionSetup setup = (HomepageSectionSetup) base;
			setup.setHomepageSectionID(JdbcUtility.getID(rs, Columns.SECTION_ID));
			setup.setOrder(JdbcUtility.getShort(rs, Columns.ORDER));
			setup.setColumn(JdbcUtility.getShort(rs, Columns.COLUMN));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		HomepageSectionSetup setup = (HomepageSectionSetup) base;
		formatter.addIdField(Columns.SECTION_ID, setup.getHomepageSectionID());
		formatter.addShortField(Columns.ORDER, setup.getOrder());
		formatter.addShortField(Columns.COLUMN, setup.getColumn());
		formatter.addBooleanField(DELETED, setup.isDeleted());
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME);
	}

	public void unmarkAsDeleted(AppContext ctx, String Id) throws SQLException
	{
		unmarkAsDeleted(ctx, Id, TABLENAME);
	}
}
