/*
 * Finds the import file for a migration file record under an input directory and turns it into a
 * RemoteFile through subclass creators and copyFile. configure supplies the directory and the
 * FileRecordMap; while either is null, the matching lookups return empty. loadRemoteFile caches
 * its result by the record's path in resolvedFiles, so each path is created and copied at most
 * once. getRemoteFile later finds those files by their file name.
 */
package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.DocumentVersionURL;
import com.dorviza.webcenter.configuration.migration.data.RemoteFileURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.migration.FileRecord;
import com.dorviza.webcenter.graph.migration.FileRecordMap;
import com.dorviza.webcenter.graph.migration.FileRecordType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.Project;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * This class determines if files are copied from the import file system to the local persistence via RemoteFile.
 *
 */
public abstract class ImportFileStore {

	protected final static Logger logger = LogMgr.getLogger(ImportFileStore.class);

	protected File inputDirectory;
	private FileRecordMap fileRecords;
	/**
	 * Indexes each result by record path and, when a file exists, by the RemoteFile's file name.
	 */
	protected RemoteFileMap resolvedFiles = new RemoteFileMap();

	public void configure(File inputDirectory, FileRecordMap fileRecords) {
		this.inputDirectory = inputDirectory;
		this.fileRecords = fileRecords;
	}

	protected abstract Optional<RemoteFile> createFolderThumbnail(Folder folder, RemoteFileURL url);

	protected abstract Optional<RemoteFile> createProjectThumbnail(Project project, RemoteFileURL url);

	protected abstract Optional<RemoteFile> createDocumentVersion(DocVersion version, DocumentVersionURL url);

	protected abstract Optional<RemoteFile> createDocumentThumbnail(Document document, RemoteFileURL url);

	protected abstract Optional<RemoteFile> createIcon(Icon icon);
	
	/**
	 * Returning false makes the caller drop the created RemoteFile from the cache and report
	 * empty.
	 */
	protected abstract boolean copyFile(File source, RemoteFile target);
	
	/**
	 * Empties the cached entry shared by the path and name keys, so findById and later loads of
	 * that path both return empty.
	 */
	public void deleteRemoteFile(RemoteFile remoteFile) {
		resolvedFiles.remove(remoteFile);
	}

	/**
	 * Simple method that returns a previously create RemoteFile via its ID.
	 * 
	 * @param id
	 *            The ID of the RemoteFile
	 * @return The corresponding RemoteFile if previously created.
	 */
	public Optional<RemoteFile> getRemoteFile(String id) {
		return resolvedFiles.findById(id);
	}

	/**
	 * Returns empty when no directory is configured, when the resolved path escapes the directory,
	 * or when the file does not exist.
	 */
	Optional<File> getImportFile(FileRecord primaryFile) {
		if (inputDirectory == null) {
			// implies no import file reference.
			return Optional.empty();
		}
		File importFile = new File(inputDirectory, primaryFile.getPath());
		if (!isWithinDirectory(inputDirectory, importFile)) {
			// the import file lies outside the input directory
			return Optional.empty();
		}
		if (!importFile.exists()) {
			// missing import file
			return Optional.empty();
		}
		return Optional.of(importFile);
	}

	private static boolean isWithinDirectory(File directory, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole
			// name elements. For example, "../x.pdf" under "/in" resolves to "/x.pdf" and is
			// rejected, and "/in2/a" does not count as inside "/in".
			return file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath());
		} catch (IOException e) {
			return false;
		}
	}

	Optional<FileRecord> findRecord(EntityReference entity, FileRecordType type) {
		return findRecord(entity.getType(), entity.getId(), type);
	}

	/**
	 * Scans all records linearly and returns the first one whose entity type, id and record type
	 * all match.
	 */
	Optional<FileRecord> findRecord(EntityType entityType, String entityId, FileRecordType type) {
		if (fileRecords == null) {
			// implies no index file reference.
			return Optional.empty();
		}
		return fileRecords.values() //
				.filter(r -> entityType == r.getEntityType() && r.getId().equals(entityId) && r.getRecordType() == type) //
				.findFirst();
	}

	/**
	 * If either the record or the import file is absent, the creator is never called.
	 */
	Optional<RemoteFile> loadRemoteFile(Optional<FileRecord> record, Optional<File> importFileOpt, Supplier<Optional<RemoteFile>> creator) {
		return record.flatMap(r -> importFileOpt.flatMap(f -> loadRemoteFile(r, f, creator)));
	}

	Optional<RemoteFile> loadRemoteFile(FileRecord record, File importFile, Supplier<Optional<RemoteFile>> creator) {
		// A repeated path returns the cached result, including an empty one, without calling the
		// creator again.
		return resolvedFiles.computeIfAbsent(record.getPath(), //
				() -> copyFile(importFile, creator));
	}

	private Optional<RemoteFile> copyFile(File importFile, Supplier<Optional<RemoteFile>> creator) {
		// An empty result from the creator is returned as is and nothing is copied.
		Optional<RemoteFile> opt = creator.get();
		if (opt.isPresent()) {
			if (!copyFile(importFile, opt.get())) {
				// unable to copy data
				deleteRemoteFile(opt.get()); // perform some cleanup.
				return Optional.empty();
			}
		}
		return opt;
	}
}
