/*
 * Holds one favorite-project row: the project, the user and when it was added. Each setter raises
 * the modified flag so a later save can tell the object changed. clear resets these fields after
 * the base reset, and copy takes them from another FavoriteProject after the base copy.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A project in a user's favorites (table Favorite_Projects).
 */
public class FavoriteProject extends BaseObject implements Serializable {

	protected String _ProjectID = "";
	protected String _UserID = "";
	protected Timestamp _AddedDate = null;

	public FavoriteProject() {
	}

	@Override
	public void clear() {
		super.clear();
		_ProjectID = "";
		_UserID = "";
		_AddedDate = null;
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// The base fields are copied from any BaseObject, but the three own fields are copied only
		// when base is a FavoriteProject; otherwise they keep their values.
		if (base instanceof FavoriteProject) {
			FavoriteProject other = (FavoriteProject) base;
			_ProjectID = other._ProjectID;
			_UserID = other._UserID;
			_AddedDate = other._AddedDate;
		}
	}

	public String getProjectID() {
		return _ProjectID;
	}

	public void setProjectID(String value) {
		_ProjectID = value;
		_Modified = true;
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String value) {
		_UserID = value;
		_Modified = true;
	}

	public Timestamp getAddedDate() {
		return _AddedDate;
	}

	public void setAddedDate(Timestamp value) {
		_AddedDate = value;
		_Modified = true;
	}

}
