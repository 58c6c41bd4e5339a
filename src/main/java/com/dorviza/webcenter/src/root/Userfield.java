/*
 * Holds one user field row of a document type, read by the migration. Every setter raises
 * _Modified, even when the value is unchanged. clear puts each field back to its default, and copy
 * takes these fields only from another Userfield, after the base part is copied.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A user field of a document type from the older data model (table Userfields), read by the migration.
 */
public class Userfield extends BaseObject implements Serializable {

	/**
	 * A number that identifies the field only together with _DocTypeID, since UserfieldDB.load
	 * selects by both; UserfieldDB also writes it as the object id string, so 7 becomes "7".
	 */
	protected int _Id = 0;
	protected String _Name = "";
	protected String _Description = "";
	protected String _UnitID = "";
	protected String _PredefinedID = "";
	protected String _Expression = "";
	protected boolean _Standard = false;
	protected String _DocTypeID = "";

	public Userfield() {
	}

	@Override
	public void clear() {
		super.clear();
		_Id = 0;
		_Name = "";
		_Description = "";
		_UnitID = "";
		_PredefinedID = "";
		_Expression = "";
		_Standard = false;
		_DocTypeID = "";
	}

	/**
	 * When base is some other BaseObject, only super.copy runs, and this object's own fields keep
	 * their values.
	 */
	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof Userfield) {
			Userfield other = (Userfield) base;
			_Id = other._Id;
			_Name = other._Name;
			_Description = other._Description;
			_UnitID = other._UnitID;
			_PredefinedID = other._PredefinedID;
			_Expression = other._Expression;
			_Standard = other._Standard;
			_DocTypeID = other._DocTypeID;
		}
	}

	public int getId() {
		return _Id;
	}

	/**
	 * Changing the id alone does not update the object id; UserfieldDB.insert and loadData set
	 * both together.
	 */
	public void setId(int value) {
		_Id = value;
		_Modified = true;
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

	public String getUnitID() {
		return _UnitID;
	}

	public void setUnitID(String value) {
		_UnitID = value;
		_Modified = true;
	}

	public String getPredefinedID() {
		return _PredefinedID;
	}

	public void setPredefinedID(String value) {
		_PredefinedID = value;
		_Modified = true;
	}

	public String getExpression() {
		return _Expression;
	}

	public void setExpression(String value) {
		_Expression = value;
		_Modified = true;
	}

	/**
	 * Comes from the Standard column through JdbcUtility.getBoolean and is written back with
	 * setBoolean on insert.
	 */
	public boolean getStandard() {
		return _Standard;
	}

	public void setStandard(boolean value) {
		_Standard = value;
		_Modified = true;
	}

	public String getDocTypeID() {
		return _DocTypeID;
	}

	public void setDocTypeID(String value) {
		_DocTypeID = value;
		_Modified = true;
	}

}
