/*
 * Thrown by XliffParser when the input is not a usable XLIFF document: its root is not xliff, it
 * has no root, or a trans-unit has no id.
 */
package com.dorviza.xliff.exception;

public class InvalidXliffFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidXliffFileException(String message) {
		super(message);
	}
}
