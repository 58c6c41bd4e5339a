/*
 * Stands in for the file store during an import into the in-memory model: every create hook
 * returns empty, and copyFile reports false. No storage is read or written. The importers that
 * call these hooks therefore get empty results.
 */
package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.DocumentVersionURL;
import com.dorviza.webcenter.configuration.migration.data.RemoteFileURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.Project;

import java.io.File;
import java.util.Optional;

/**
 * The file store of an import into the in-memory model (a dry run): no file is created or copied.
 */
public class InMemoryImportFileStore extends ImportFileStore {

	@Override
	protected Optional<RemoteFile> createFolderThumbnail(Folder folder, RemoteFileURL url) {
		return Optional.empty();
	}

	@Override
	protected Optional<RemoteFile> createProjectThumbnail(Project project, RemoteFileURL url) {
		return Optional.empty();
	}

	@Override
	protected Optional<RemoteFile> createDocumentVersion(DocVersion version, DocumentVersionURL url) {
		return Optional.empty();
	}

	@Override
	protected Optional<RemoteFile> createDocumentThumbnail(Document document, RemoteFileURL url) {
		return Optional.empty();
	}

	@Override
	protected Optional<RemoteFile> createIcon(Icon icon) {
		return Optional.empty();
	}

	/**
	 * Returns false without reading the source file or writing the target.
	 */
	@Override
	protected boolean copyFile(File source, RemoteFile target) {
		return false;
	}
}
