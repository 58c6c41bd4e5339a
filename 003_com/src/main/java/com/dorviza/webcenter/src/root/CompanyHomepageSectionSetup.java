package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A homepage section placed on a company's default homepage (table Company_Homepage_Setup).
 */
public class CompanyHomepageSectionSetup extends HomepageSectionSetup implements Serializable {

	protected String _CompanyID = "";
	protected String _HomepageSectionID = "";
	protected short _Order = 0;
	protected short _Column = 0;

	public CompanyHomepageSectionSetup() {
	}

	@Override
	public void clear() {
		super.clear();
		_CompanyID = "";
		_HomepageSectionID = "";
		_Order = 0;
		_Column = 0;
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof CompanyHomepageSectionSetup) {
			CompanyHomepageSectionSetup other = (CompanyHomepageSectionSetup) base;
			_CompanyID = other._CompanyID;
			_HomepageSectionID = other._HomepageSectionID;
			_Order = other._Order;
			_Column = other._Column;
		}
	}

	public String getCompanyID() {
		return _CompanyID;
	}

	public void setCompanyID(String value) {
		_CompanyID = value;
		_Modified = true;
	}

	public String getHomepageSectionID() {
		return _HomepageSectionID;
	}

	public void setHomepageSectionID(String value) {
		_HomepageSectionID = value;
		_Modified = true;
	}

	public short getOrder() {
		return _Order;
	}

	public void setOrder(short value) {
		_Order = value;
		_Modified = true;
	}

	public short getColumn() {
		return _Column;
	}

	public void setColumn(short value) {
		_Column = value;
		_Modified = true;
	}

}
