/*
 * Maps company homepage section setups to their table by naming the table and its order column,
 * and adds the company ID column to the inherited loading and saving. loadData reads a row after
 * the base class has accepted it, and setupData writes the company ID ahead of the inherited
 * fields.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the homepage sections set up for the users of a company (table Company_Homepage_Setup).
 */
public class CompanyHomepageSectionSetupDB extends DefaultHomepageSectionSetupDB
{
	public static final String TABLENAME = "Company_Homepage_Setup";

	public static class Columns
	{
		public static final String COMPANY_ID = "Company_ID";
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
		// The company ID is read only for a row that the inherited load accepted. The cast means
		// that any setup passed here must be a CompanyHomepageSectionSetup, or a
		// ClassCastException follows.
		if (retval) {
			((CompanyHomepageSectionSetup) setup).setCompanyID(JdbcUtility.getID(rs, Columns.COMPANY_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, HomepageSectionSetup setup)
	{
		formatter.addIdField(Columns.COMPANY_ID, ((CompanyHomepageSectionSetup) setup).getCompanyID());
		super.setupData(formatter, setup);
	}
}
