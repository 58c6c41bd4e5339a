package com.dorviza.webcenter.migration;

/**
 * A characteristic to import, named by its readable path from the root: the URL-encoded names of
 * the characteristics from the top down, separated by '/' (ROOT/Shape/Round).
 */
public class ImportCharacteristic extends ImportObject {

	private static final long serialVersionUID = 1L;
	private final String readableFullPath;

	public ImportCharacteristic(String readableFullPath) {
		this.readableFullPath = readableFullPath;
	}

	public String getReadableFullPath() {
		return readableFullPath;
	}
}
