package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Vector;

/**
 * A predefined userfield (PREDEFINED_USERFIELDS): a named list of values of one unit, with
 * whether other values may be typed in by hand.
 */
public class PredefinedUserfield extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String _Id = "";
	protected String _Name = "";
	protected boolean _AllowManual = false;
	protected String _Unit_ID = "";
	protected Vector<PredefinedUserfieldValue> _ValuesList = new Vector<PredefinedUserfieldValue>();

	@Override
	public void clear() {
		super.clear();
		_Id = "";
		_Name = "";
		_AllowManual = false;
		_Unit_ID = "";
		_ValuesList = new Vector<PredefinedUserfieldValue>();
	}

	public String getId() {
		return _Id;
	}

	/** The id is also the object id. */
	public void setId(String value) {
		_Id = value;
		_ObjectId = value;
		_Modified = true;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String value) {
		_Name = value;
		_Modified = true;
	}

	public boolean isAllowManual() {
		return _AllowManual;
	}

	public void setAllowManual(boolean value) {
		_AllowManual = value;
		_Modified = true;
	}

	public String getUnitID() {
		return _Unit_ID;
	}

	public void setUnitID(String value) {
		_Unit_ID = value;
		_Modified = true;
	}

	public Vector<PredefinedUserfieldValue> getValuesList() {
		return _ValuesList;
	}

	public void setValuesList(Vector<PredefinedUserfieldValue> value) {
		_ValuesList = value;
		_Modified = true;
	}
}
