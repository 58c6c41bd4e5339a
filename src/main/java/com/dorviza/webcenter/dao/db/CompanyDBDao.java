/*
 * Singleton DAO that loads a Company by ID by filling a fresh object through CompanyDB.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;

import jakarta.inject.Singleton;

@Singleton
public class CompanyDBDao extends ADBDao<Company> {

	private final CompanyDB db;


	/**
	 * Package-private, so instances are made within this package or by the container.
	 */
	CompanyDBDao() {
		super(Company.class);
		this.db = new CompanyDB();
	}
	

	@Override
	protected Company loadID(String id) throws Exception {
		final Company result = new Company();
		db.load(ctx, id, result);
		return result;
	}

}
