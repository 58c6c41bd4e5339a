package com.dorviza.webcenter.document;

/**
 * Constants of document transfers between the web tier and the document reader/writer beans.
 */
public class UploadDocumentConstants {
	/** The size of one chunk read or written, the same as the check-in writer's buffer. */
	public static final int BUFFER_SIZE = 64 * 1024;
}
