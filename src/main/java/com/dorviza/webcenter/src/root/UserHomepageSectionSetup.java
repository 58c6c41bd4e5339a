/*
 * Adds the owning user's id to a homepage section setup; clear resets it and copy carries it over
 * alongside the inherited fields.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A homepage section placed on a user's homepage (table User_Homepage_Setup).
 */
public class UserHomepageSectionSetup extends HomepageSectionSetup implements Serializable {

	protected String _UserID = "";

	public UserHomepageSectionSetup() {
	}

	@Override
	public void clear() {
		super.clear();
		_UserID = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// Copying from a plain HomepageSectionSetup leaves this object's user id unchanged.
		if (base instanceof UserHomepageSectionSetup) {
			UserHomepageSectionSetup other = (UserHomepageSectionSetup) base;
			_UserID = other._UserID;
		}
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String value) {
		_UserID = value;
		_Modified = true;
	}

}
