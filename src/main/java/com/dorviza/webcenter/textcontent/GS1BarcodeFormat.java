package com.dorviza.webcenter.textcontent;

/**
 * One row of the GS1 application identifier table: the identifier, its length and the minimum and
 * maximum length of its data. Ordered by identifier length, so that a list sorted in reverse order
 * tries the longer identifiers first.
 */
public class GS1BarcodeFormat implements Comparable<GS1BarcodeFormat> {
	private String applicationIdentifier;
	private int applicationIdentifierSize;
	private int minSize;
	private int maxSize;

	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}

	public void setApplicationIdentifier(String applicationIdentifier) {
		this.applicationIdentifier = applicationIdentifier;
	}

	public int getApplicationIdentifierSize() {
		return applicationIdentifierSize;
	}

	public void setApplicationIdentifierSize(int applicationIdentifierSize) {
		this.applicationIdentifierSize = applicationIdentifierSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public int compareTo(GS1BarcodeFormat other) {
		return Integer.compare(applicationIdentifierSize, other.applicationIdentifierSize);
	}
}
