package com.dorviza.webcenter.javascript.api;

/**
 * A named reference value that script code can read and replace.
 */
public interface ReferenceProperty {
	public String getName();
	public String getValue();
	public void setValue(String newValue);
}
