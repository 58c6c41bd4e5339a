package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.DocumentVersionURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.migration.FileRecord;
import com.dorviza.webcenter.graph.migration.FileRecordType;
import com.dorviza.webcenter.src.root.DocVersion;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Copies the document data that an export carries for a document version into a new file here,
 * and points the version at it. Empty when the export has no file for the version.
 */
public class DocumentVersionFileImporter {

	@Inject
	private ImportFileStore store;

	public Optional<RemoteFile> importFile(EntityReference reference, DocVersion version) {
		Optional<FileRecord> record = store.findRecord(reference, FileRecordType.DOCUMENT_VERSION);
		Optional<RemoteFile> file = store.loadRemoteFile(record, record.flatMap(store::getImportFile),
				() -> DocumentVersionURL.parse(version).flatMap(url -> store.createDocumentVersion(version, url)));
		file.ifPresent(f -> version.setDocumentDataRemoteID(f.getRemoteID()));
		return file;
	}
}
