package com.dorviza.webcenter.src.util;

/**
 * An XML source could not be processed or is not valid against its schema.
 */
public class XmlValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlValidatorException(String message) {
		super(message);
	}
}
