package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Takes the files of an asset type that still lie in the folder layout of the legacy accessor into
 * the file store: each file gets a file pointer on the legacy accessor at the place where it
 * lies (the data is neither copied nor moved), the subclass stores the object that refers to
 * it, and at the end links the objects to their owners.
 */
public abstract class LegacyFileMigrator<T> {

	protected static final Logger log = LogMgr.getLogger(LegacyFileMigrator.class);

	protected final AppContext ctx;
	private final String migrationName;
	private final AssetType assetType;

	protected LegacyFileMigrator(AppContext ctx, String migrationName, AssetType assetType) {
		this.ctx = ctx;
		this.migrationName = migrationName;
		this.assetType = assetType;
	}

	public String getMigrationName() {
		return migrationName;
	}

	/** The legacy files to take over. */
	protected abstract Stream<Path> getPathsToMigrate() throws IOException;

	/** Where the file lies, relative to the base folder of the legacy accessor. */
	protected abstract String getLocationRef(Path path);

	/** Builds and stores the object of the file that now has the file pointer fp. */
	protected abstract T convertAndStore(Path path, FilePointer fp) throws Exception;

	/** Points the owners at the stored objects. */
	protected abstract void linkObjects() throws SQLException;

	/** Registers every legacy file, stores its object, then links the objects; gives the objects. */
	public List<T> migrate() throws Exception {
		Accessor accessor = new AccessorDB().load(ctx, assetType.getLegacyAccessorID());
		FilePointerDB filePointerDB = new FilePointerDB();
		List<T> migrated = new ArrayList<T>();
		try (Stream<Path> paths = getPathsToMigrate()) {
			Iterator<Path> it = paths.iterator();
			while (it.hasNext()) {
				Path path = it.next();
				FilePointer filePointer = filePointerDB.createNewFilePointer(ctx, accessor, assetType, path.getFileName().toString());
				filePointer.setLocation(getLocationRef(path));
				filePointerDB.insert(ctx, filePointer.getObjectID(), filePointer);
				migrated.add(convertAndStore(path, filePointer));
			}
		}
		log.info(migrationName + ": " + migrated.size() + " file(s) taken over");
		linkObjects();
		return migrated;
	}
}
