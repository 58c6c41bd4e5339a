/*
 * Copies or clears only a company's name, legal name and type id, leaving its location fields
 * untouched.
 */
package com.dorviza.webcenter.task.migration.basic;

import com.dorviza.webcenter.src.root.Company;

public class CompanyMigration extends Company {

	public void clearWithoutLocation()
	{
		_Name = "";
		_LegalName = "";
		_TypeId = "";
	}
	
	public void copyWithoutLocation(Company company)
	{
		_Name = company.getName();
		_LegalName = company.getLegalName();
		_TypeId = company.getTypeId();
	}
	
}
