package com.dorviza.webcenter.search.romd;

import java.io.Serializable;

/**
 * One named value of a document's type-specific (ROMD) data.
 */
public class NameValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
