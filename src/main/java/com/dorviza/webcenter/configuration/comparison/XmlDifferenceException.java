package com.dorviza.webcenter.configuration.comparison;

/**
 * Tells where two XML documents that should be equal differ.
 */
public class XmlDifferenceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public XmlDifferenceException(String message) {
		super(message);
	}

	public XmlDifferenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
