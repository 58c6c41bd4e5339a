package com.dorviza.webcenter.doctypes;

import java.io.Serializable;

/**
 * One user field of a document's metadata: the numeric user field id, the id of its unit type
 * and its value as text.
 */
public class UserfieldValue implements Serializable {
	private final int _ID;
	private final String _UnitID;
	private final String _Value;

	public UserfieldValue(int id, String unitID, String value) {
		_ID = id;
		_UnitID = unitID;
		_Value = value;
	}

	public int getID() {
		return _ID;
	}

	public String getUnitID() {
		return _UnitID;
	}

	public String getValue() {
		return _Value;
	}
}
