package com.dorviza.webcenter.filestore;

/**
 * Thrown when a file pointer, or the stored file it names, cannot be found. It is no IOException:
 * callers catch the two side by side.
 */
public class FileDoesNotExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileDoesNotExistException() {
		super();
	}

	public FileDoesNotExistException(String message) {
		super(message);
	}
}
