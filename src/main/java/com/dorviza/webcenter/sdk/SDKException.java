package com.dorviza.webcenter.sdk;

/**
 * A request of an SDK page that cannot be carried out: the message and the SDK error code
 * ("041": an attribute value that cannot be set) the page answers with.
 */
public class SDKException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public SDKException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
