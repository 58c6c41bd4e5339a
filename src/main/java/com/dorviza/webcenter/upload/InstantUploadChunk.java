package com.dorviza.webcenter.upload;

import java.io.Serializable;

/**
 * One numbered chunk of an instant upload. Chunks are numbered from 1.
 */
public class InstantUploadChunk implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final long chunkNumber;
	private final byte[] bytes;

	public InstantUploadChunk(String id, long chunkNumber, byte[] bytes) {
		this.id = id;
		this.chunkNumber = chunkNumber;
		this.bytes = bytes;
	}

	/**
	 * The upload ID the chunk belongs to.
	 */
	public String getId() {
		return id;
	}

	public long getChunkNumber() {
		return chunkNumber;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
