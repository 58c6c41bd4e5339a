/*
 * Loads a company by id from the database for the configuration comparison loader base, filling a
 * new Company on each call.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class CompanyLoader extends ConfigLoader<Company> {
	/**
	 * One accessor is created per loader instance and reused for every lookup.
	 */
	private final CompanyDB db = new CompanyDB();
	
	@Override
	protected Company loadFromDBByID(final AppContext ctx, final String id) throws SQLException {
		final Company company = new Company();
		// The accessor fills the passed company in place, so a new object is created per id.
		db.load( ctx, id, company );
		return company;
	}
}
