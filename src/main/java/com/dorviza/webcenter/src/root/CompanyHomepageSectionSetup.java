/*
 * Extends a homepage section setup with the ID of the company it belongs to; clear resets that ID
 * and copy carries it over along with the inherited fields.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A homepage section placed on a company's default homepage (table Company_Homepage_Setup).
 */
public class CompanyHomepageSectionSetup extends HomepageSectionSetup implements Serializable {

	protected String _CompanyID = "";

	public CompanyHomepageSectionSetup() {
	}

	@Override
	public void clear() {
		super.clear();
		_CompanyID = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// From a setup that is not a company setup, copy takes only the inherited fields and this
		// company ID stays as it was.
		if (base instanceof CompanyHomepageSectionSetup) {
			CompanyHomepageSectionSetup other = (CompanyHomepageSectionSetup) base;
			_CompanyID = other._CompanyID;
		}
	}

	public String getCompanyID() {
		return _CompanyID;
	}

	public void setCompanyID(String value) {
		_CompanyID = value;
		_Modified = true;
	}

}
