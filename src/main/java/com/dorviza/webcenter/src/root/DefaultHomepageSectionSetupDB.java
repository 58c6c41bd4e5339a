package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the system default homepage section setup (table Default_Homepage_Setup). The
 * user and company setups are the same rows with an owner column and their own order column.
 */
public class DefaultHomepageSectionSetupDB extends BaseObjectDB<HomepageSectionSetup>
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

	/** The column that holds the section's place within its layout column. */
	protected String orderColumn()
	{
		return Columns.ORDER;
	}

	@Override
	protected boolean loadData(ResultSet rs, HomepageSectionSetup setup) throws SQLException
	{
		boolean retval = super.loadData(rs, setup);
		if (retval) {
			setup.setHomepageSectionID(JdbcUtility.getID(rs, Columns.SECTION_ID));
			setup.setOrder(JdbcUtility.getShort(rs, orderColumn()));
			setup.setColumn(JdbcUtility.getShort(rs, Columns.COLUMN));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, HomepageSectionSetup setup)
	{
		formatter.addIdField(Columns.SECTION_ID, setup.getHomepageSectionID());
		formatter.addShortField(orderColumn(), setup.getOrder());
		formatter.addShortField(Columns.COLUMN, setup.getColumn());
		formatter.addBooleanField(DELETED, setup.isDeleted());
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, tableName());
	}

	public void unmarkAsDeleted(AppContext ctx, String Id) throws SQLException
	{
		unmarkAsDeleted(ctx, Id, tableName());
	}
}
