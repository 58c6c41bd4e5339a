package com.dorviza.webcenter.doctypes;

import java.io.Serializable;

/**
 * A characteristic named in a design's metadata; CharacteristicMgrDB maps its name to the
 * characteristics of a location.
 */
public class ARDDesignCharacteristic implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _Name;

	public ARDDesignCharacteristic(String name) {
		_Name = name;
	}

	public String getName() {
		return _Name;
	}
}
