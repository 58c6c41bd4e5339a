/*
 * Mutable bean describing one cleanup export. Gson serializes it into the zip's metadata.json, and
 * its file name and row count feed the stored document.
 */
package com.dorviza.webcenter.logintracking;

import java.time.Instant;

public class CleanupActionMetadata {

	private String fileName;
	private int version;
	private Instant cutoffDate;
	private Instant creationDate;
	private long rowCount;
	private Instant firstEntry;
	private Instant lastEntry;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(final int version) {
		this.version = version;
	}

	public Instant getCutoffDate() {
		return cutoffDate;
	}

	public void setCutoffDate(final Instant cutoffDate) {
		this.cutoffDate = cutoffDate;
	}

	public Instant getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(final Instant creationDate) {
		this.creationDate = creationDate;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(final long rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * recordDate is in epoch milliseconds; for example, addRecord(5000) followed by
	 * addRecord(2000) leaves rowCount 2, firstEntry at 2000 ms and lastEntry at 5000 ms.
	 */
	public void addRecord(final long recordDate) {
		rowCount += 1;

		if (firstEntry == null || firstEntry.toEpochMilli() > recordDate) {
			firstEntry = Instant.ofEpochMilli(recordDate);
		}

		if (lastEntry == null || lastEntry.toEpochMilli() < recordDate) {
			lastEntry = Instant.ofEpochMilli(recordDate);
		}
	}

	public Instant getFirstEntry() {
		return firstEntry;
	}

	public void setFirstEntry(final Instant firstEntry) {
		this.firstEntry = firstEntry;
	}

	public Instant getLastEntry() {
		return lastEntry;
	}

	public void setLastEntry(final Instant lastEntry) {
		this.lastEntry = lastEntry;
	}
}
