package com.dorviza.webcenter.tstools;

import java.io.Serializable;

/**
 * The result of one troubleshooting test: its outcome, the message shown for it and optional
 * details such as a stack trace.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ResultValue value;
	private final String message;
	private final String details;

	public Result(ResultValue value, String message, String details) {
		this.value = value;
		this.message = message;
		this.details = details;
	}

	public Result(ResultValue value, String message) {
		this(value, message, null);
	}

	public ResultValue getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}

	public String getDetails() {
		return details;
	}
}
