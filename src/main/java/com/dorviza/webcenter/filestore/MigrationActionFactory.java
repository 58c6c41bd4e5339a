package com.dorviza.webcenter.filestore;

import java.util.Arrays;

/**
 * The migration of a source accessor: the legacy view folder migrates its view files, another
 * legacy folder the legacy rows of its asset type, and any other accessor the file pointers it
 * holds.
 */
public class MigrationActionFactory {

	private MigrationActionFactory() {
	}

	public static MigrationAction getMigrationAction(String sourceAccessorID) {
		if (AssetType.ViewFiles.getLegacyAccessorID().equals(sourceAccessorID)) {
			return new MigrationAction(sourceAccessorID, MigrationActionLegacyViewFile::new);
		}
		boolean legacy = Arrays.stream(AssetType.values())
				.anyMatch(type -> sourceAccessorID != null && sourceAccessorID.equals(type.getLegacyAccessorID()));
		if (legacy) {
			return new MigrationAction(sourceAccessorID, MigrationActionLegacyRemoteFile::new);
		}
		return new MigrationAction(sourceAccessorID, MigrationActionRemoteFile::new);
	}
}
