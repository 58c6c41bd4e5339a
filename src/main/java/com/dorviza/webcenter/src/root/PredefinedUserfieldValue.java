package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * One value of a predefined userfield (PREDEFINED_USERFIELD_Values), held as text.
 */
public class PredefinedUserfieldValue extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String _PredefinedId = "";
	protected String _StringValue = "";

	@Override
	public void clear() {
		super.clear();
		_PredefinedId = "";
		_StringValue = "";
	}

	public String getPredefinedId() {
		return _PredefinedId;
	}

	public void setPredefinedId(String value) {
		_PredefinedId = value;
		_Modified = true;
	}

	public String getValueAsString() {
		return _StringValue;
	}

	public void setStringValue(String value) {
		_StringValue = value;
		_Modified = true;
	}

	/** A copy of value holding the same id, predefined userfield and value. */
	public static PredefinedUserfieldValue clone(PredefinedUserfieldValue value) {
		PredefinedUserfieldValue copy = new PredefinedUserfieldValue();
		copy.copy(value);
		copy._PredefinedId = value._PredefinedId;
		copy._StringValue = value._StringValue;
		return copy;
	}
}
