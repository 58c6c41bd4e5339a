/*
 * Holds one row of the mapping between a predefined userfield and a restricted set as three id
 * strings on top of the BaseObject state. Each setter flags the object modified, so a loader calls
 * successfulUpdate after filling it, as PredefinedRSetMapDB does.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Which restricted set stands for a predefined userfield at a location (PREDEFINED_RSET_MAP).
 */
public class PredefinedRSetMap extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String _PredefinedId = "";
	protected String _LocationId = "";
	protected String _RSetId = "";

	public String getPredefinedId() {
		return _PredefinedId;
	}

	public void setPredefinedId(String value) {
		_PredefinedId = value;
		_Modified = true;
	}

	public String getLocationId() {
		return _LocationId;
	}

	public void setLocationId(String value) {
		_LocationId = value;
		_Modified = true;
	}

	public String getRSetId() {
		return _RSetId;
	}

	public void setRSetId(String value) {
		_RSetId = value;
		_Modified = true;
	}
}
