package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the homepage sections set up for the users of a company (table Company_Homepage_Setup).
 */
public class CompanyHomepageSectionSetupDB extends BaseObjectDB
{
	public static final String TABLENAME = "Company_Homepage_Setup";

	public static class Columns
	{
		public static final String COMPANY_ID = "Company_ID";
		public static final String SECTION_ID = "Homepage_Section_ID";
		public static final String ORDER = "Section_Order";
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
			CompanyHomepageSectionSetup setup = (CompanyHomepageSectionSetup) base;
			setup.setCompanyID(JdbcUtility.getID(rs, Columns.COMPANY_ID));
			setup.setHomepageSectionID(JdbcUtility.getID(rs, Columns.SECTION_ID));
			setup.setOrder(JdbcUtility.getShort(rs, Columns.ORDER));
			setup.setColumn(JdbcUtility.getShort(rs, Columns.COLUMN));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		CompanyHomepageSectionSetup setup = (CompanyHomepageSectionSetup) base;
		formatter.addIdField(Columns.COMPANY_ID, setup.getCompanyID());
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
