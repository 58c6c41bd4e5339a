package com.dorviza.webcenter.src.util;

/**
 * An XML stream could not be read or parsed by XMLParser.
 */
public class XMLParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLParserException(String message) {
		super(message);
	}

	public XMLParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
