/*
 * Each constant fixes one HTTP status and one message, and getErrorCode returns the constant's
 * name, so renaming a constant changes the error code the SDK sends.
 */
package com.dorviza.webcenter.enums;

/**
 * The errors the public SDK answers with: the HTTP status, a stable error code (the constant's
 * name) and a message.
 */
public enum SDKError {

	/**
	 * Several constants share a status: NO_DOC, NO_FOLDER and NO_PROJECT all give 404, so only the
	 * error code tells them apart.
	 */
	EXCEPTION(500, "An unexpected error occurred"),
	ILLEGAL_STATE_EXCEPTION(500, "The request cannot be handled in the current state"),
	WRONG_PARAM(400, "A request parameter is missing or invalid"),
	NOT_ALLOWED(403, "The operation is not allowed"),
	NOT_FOUND(404, "The requested object was not found"),
	FILE_NOT_FOUND(404, "The requested file was not found"),
	NO_DOC(404, "The document was not found"),
	NO_FOLDER(404, "The folder was not found"),
	NO_PROJECT(404, "The project was not found"),
	DOC_NOT_ACCESSIBLE(403, "The document is not accessible"),
	DOC_UNKNOWN_TYPE(400, "The document type is unknown"),
	DOC_UPLOAD_FAILED(500, "The document upload failed"),
	PROJ_LOAD_FAILED(500, "The project could not be loaded"),
	NO_PCM_LICENSE_OR_CONTENT_MAPPING(403, "No PCM license or content mapping is available");

	private final int statusCode;
	private final String message;

	SDKError(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * For example, WRONG_PARAM yields the code "WRONG_PARAM" with status 400.
	 */
	public String getErrorCode() {
		return name();
	}

	public String getMessage() {
		return message;
	}
}
