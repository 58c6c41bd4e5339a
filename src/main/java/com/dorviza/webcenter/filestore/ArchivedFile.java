package com.dorviza.webcenter.filestore;

/**
 * A document version's file as it was fetched for use: from the file store, or restored into its
 * file store location from the archive. A restored copy is removed again by cleanup, so the
 * version stays archived.
 */
public class ArchivedFile {

	private final RemoteFile file;
	private final boolean restoredFromArchive;

	public ArchivedFile(RemoteFile file, boolean restoredFromArchive) {
		this.file = file;
		this.restoredFromArchive = restoredFromArchive;
	}

	public RemoteFile get() {
		return file;
	}

	public void cleanup() {
		if (restoredFromArchive) {
			file.deleteData();
		}
	}
}
