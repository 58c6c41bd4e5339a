/*
 * Thrown by XliffParser.parse when it is given a null input stream.
 */
package com.dorviza.xliff.exception;

public class XliffInvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public XliffInvalidParameterException(String message) {
		super(message);
	}
}
