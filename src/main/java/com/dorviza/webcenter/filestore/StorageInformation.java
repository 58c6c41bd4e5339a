package com.dorviza.webcenter.filestore;

import java.io.Serializable;

/**
 * The state of the storage medium behind an accessor: whether it can be reached, and its total and
 * usable space in bytes, or the error that kept it from being read.
 */
public class StorageInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean accessible;
	private final long totalSpace;
	private final long usableSpace;
	private final Exception error;

	public StorageInformation(boolean accessible, long totalSpace, long usableSpace) {
		this.accessible = accessible;
		this.totalSpace = totalSpace;
		this.usableSpace = usableSpace;
		this.error = null;
	}

	public StorageInformation(Exception error) {
		this.accessible = false;
		this.totalSpace = 0;
		this.usableSpace = 0;
		this.error = error;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public long getTotalSpace() {
		return totalSpace;
	}

	public long getUsableSpace() {
		return usableSpace;
	}

	public Exception getError() {
		return error;
	}
}
