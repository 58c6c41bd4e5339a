package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A homepage section placed on a user's homepage (table User_Homepage_Setup).
 */
public class UserHomepageSectionSetup extends HomepageSectionSetup implements Serializable {

	protected String _UserID = "";
	protected String _HomepageSectionID = "";
	protected short _Order = 0;
	protected short _Column = 0;

	public UserHomepageSectionSetup() {
	}

	@Override
	public void clear() {
		super.clear();
		_UserID = "";
		_HomepageSectionID = "";
		_Order = 0;
		_Column = 0;
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof UserHomepageSectionSetup) {
			UserHomepageSectionSetup other = (UserHomepageSectionSetup) base;
			_UserID = other._UserID;
			_HomepageSectionID = other._HomepageSectionID;
			_Order = other._Order;
			_Column = other._Column;
		}
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String value) {
		_UserID = value;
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
