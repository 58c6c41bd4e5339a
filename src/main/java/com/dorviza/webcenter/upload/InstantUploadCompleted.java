package com.dorviza.webcenter.upload;

import java.io.Serializable;

/**
 * Marks an instant upload as complete: all chunks from 1 to the total have been sent.
 */
public class InstantUploadCompleted implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final long totalNumberOfChunks;
	private final String extension;

	public InstantUploadCompleted(String id, long totalNumberOfChunks, String extension) {
		this.id = id;
		this.totalNumberOfChunks = totalNumberOfChunks;
		this.extension = extension;
	}

	/**
	 * The upload ID.
	 */
	public String getId() {
		return id;
	}

	public long getTotalNumberOfChunks() {
		return totalNumberOfChunks;
	}

	/**
	 * The extension of the uploaded file, without the leading dot.
	 */
	public String getExtension() {
		return extension;
	}
}
