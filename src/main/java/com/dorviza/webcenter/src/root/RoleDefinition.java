/*
 * Holds a role definition's name, description and company id, with setters that mark the object
 * modified and with clear and copy extending the base versions.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A role definition (table Role_Definitions): name, description and owning company.
 */
public class RoleDefinition extends BaseObject implements Serializable {

	protected String _Name = "";
	protected String _Description = "";
	protected String _CompanyID = "";

	public RoleDefinition() {
	}

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_Description = "";
		_CompanyID = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// For a base of another class only the inherited part is copied, and the three fields stay
		// as they were.
		if (base instanceof RoleDefinition) {
			RoleDefinition other = (RoleDefinition) base;
			_Name = other._Name;
			_Description = other._Description;
			_CompanyID = other._CompanyID;
		}
	}

	public String getName() {
		return _Name;
	}

	public void setName(String value) {
		_Name = value;
		_Modified = true;
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String value) {
		_Description = value;
		_Modified = true;
	}

	public String getCompanyID() {
		return _CompanyID;
	}

	public void setCompanyID(String value) {
		_CompanyID = value;
		_Modified = true;
	}

}
