package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.DocumentVersionURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.DocVersion;
import com.google.inject.Inject;

import java.util.Optional;
import java.util.UUID;

/**
 * Creates the new, empty file of the log document that a list import writes to. The export
 * carries no such file, so nothing is copied; the file keeps the extension of the version's
 * original file name.
 */
public class ListLogFileImporter {

	@Inject
	private ImportFileStore store;

	public Optional<RemoteFile> importFile(EntityReference reference, DocVersion version) {
		String fileName = version.getOrigFileName();
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String extension = dot < 0 ? "" : fileName.substring(dot);
		return DocumentVersionURL.parse(UUID.randomUUID() + extension)
				.flatMap(url -> store.createDocumentVersion(version, url));
	}
}
