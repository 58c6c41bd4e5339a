package com.dorviza.webcenter.chili;

public class CHILIAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	/** HTTP status of a failed REST request; 0 when the failure carried none. */
	private final int statusCode;

	public CHILIAPIException() {
		this(null, 0);
	}
	
	public CHILIAPIException(String msg) {
		this(msg, 0);
	}

	public CHILIAPIException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
}
