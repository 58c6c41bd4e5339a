/*
 * Records which attribute an old userfield of a document type became at one location;
 * UserfieldAttributeMapDB looks it up by all three keys. Setters raise _Modified, and copy takes
 * these fields only from another UserfieldAttributeMap.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Which attribute an old user field of a document type and location became (table Userfield_Attribute_Map).
 */
public class UserfieldAttributeMap extends BaseObject implements Serializable {

	/**
	 * Matches Userfield's int _Id, but the database class writes and queries it as a string
	 * through String.valueOf.
	 */
	protected int _UserfieldId = 0;
	protected String _DocTypeId = "";
	protected String _LocationId = "";
	protected String _AttributeId = "";

	public UserfieldAttributeMap() {
	}

	@Override
	public void clear() {
		super.clear();
		_UserfieldId = 0;
		_DocTypeId = "";
		_LocationId = "";
		_AttributeId = "";
	}

	/**
	 * With a base of another type, only the base part is copied.
	 */
	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof UserfieldAttributeMap) {
			UserfieldAttributeMap other = (UserfieldAttributeMap) base;
			_UserfieldId = other._UserfieldId;
			_DocTypeId = other._DocTypeId;
			_LocationId = other._LocationId;
			_AttributeId = other._AttributeId;
		}
	}

	public int getUserfieldId() {
		return _UserfieldId;
	}

	public void setUserfieldId(int value) {
		_UserfieldId = value;
		_Modified = true;
	}

	public String getDocTypeId() {
		return _DocTypeId;
	}

	public void setDocTypeId(String value) {
		_DocTypeId = value;
		_Modified = true;
	}

	public String getLocationId() {
		return _LocationId;
	}

	public void setLocationId(String value) {
		_LocationId = value;
		_Modified = true;
	}

	public String getAttributeId() {
		return _AttributeId;
	}

	public void setAttributeId(String value) {
		_AttributeId = value;
		_Modified = true;
	}

}
