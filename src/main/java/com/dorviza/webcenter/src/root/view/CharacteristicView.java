/*
 * A characteristic with a parent id added; clear resets that id to empty and copy takes it from
 * the source view.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Characteristic;

public class CharacteristicView extends Characteristic {
	protected String _ParentID = "";

	public void clear() {
		super.clear();
		_ParentID = "";
	}

	public void copy(CharacteristicView copyChar) {
		super.copy(copyChar);
		_ParentID = copyChar.getParentID();
	}

	public String getParentID() {
		return _ParentID;
	}

	public void setParentID(String parentID) {
		_ParentID = parentID;
	}
}
