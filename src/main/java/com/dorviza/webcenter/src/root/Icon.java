/*
 * Carries the file pointer id and file name of an icon. Both setters flag the object modified, and
 * clear and copy reset or copy both fields after the base state.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * An uploaded icon file (table Icon): the file pointer and the file name.
 */
public class Icon extends BaseObject implements Serializable {

	protected String _FilePointerID = "";
	protected String _FileName = "";

	public Icon() {
	}

	@Override
	public void clear() {
		super.clear();
		_FilePointerID = "";
		_FileName = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// A base of any other type has only its base fields copied.
		if (base instanceof Icon) {
			Icon other = (Icon) base;
			_FilePointerID = other._FilePointerID;
			_FileName = other._FileName;
		}
	}

	public String getFilePointerID() {
		return _FilePointerID;
	}

	public void setFilePointerID(String value) {
		_FilePointerID = value;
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
