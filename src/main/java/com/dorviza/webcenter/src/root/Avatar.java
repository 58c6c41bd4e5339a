/*
 * Holds one user's avatar row as three strings (user, file pointer, file name), and every setter
 * sets _Modified.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A user's avatar image (table Avatar): the user, the file pointer and the file name.
 */
public class Avatar extends BaseObject implements Serializable {

	protected String _UserId = "";
	protected String _FilePointerId = "";
	protected String _FileName = "";

	public Avatar() {
	}

	@Override
	public void clear() {
		super.clear();
		_UserId = "";
		_FilePointerId = "";
		_FileName = "";
	}

	/**
	 * Copies the base fields first; the avatar fields are taken only when base is an Avatar, so
	 * any other BaseObject leaves them as they were.
	 */
	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof Avatar) {
			Avatar other = (Avatar) base;
			_UserId = other._UserId;
			_FilePointerId = other._FilePointerId;
			_FileName = other._FileName;
		}
	}

	public String getUserId() {
		return _UserId;
	}

	/**
	 * Stores value as given, null included, and marks the object modified even when the value is
	 * unchanged.
	 */
	public void setUserId(String value) {
		_UserId = value;
		_Modified = true;
	}

	public String getFilePointerId() {
		return _FilePointerId;
	}

	public void setFilePointerId(String value) {
		_FilePointerId = value;
		_Modified = true;
	}

	public String getFileName() {
		return _FileName;
	}

	public void setFileName(String value) {
		_FileName = value;
		_Modified = true;
	}

}
