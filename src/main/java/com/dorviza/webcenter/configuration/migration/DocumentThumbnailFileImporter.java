package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.RemoteFileURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.migration.FileRecord;
import com.dorviza.webcenter.graph.migration.FileRecordType;
import com.dorviza.webcenter.src.root.Document;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Copies the thumbnail that an export carries for a document into a new file here, and points the document
 * at it. Without such a file the document keeps no thumbnail, as the source one does not exist here.
 */
public class DocumentThumbnailFileImporter {

	@Inject
	private ImportFileStore store;

	public Optional<RemoteFile> importFile(EntityReference reference, Document document) {
		Optional<FileRecord> record = store.findRecord(reference, FileRecordType.DOCUMENT_THUMBNAIL);
		Optional<RemoteFile> file = store.loadRemoteFile(record, record.flatMap(store::getImportFile),
				() -> RemoteFileURL.parse(document.getEncodedThumbnailUrl()).flatMap(url -> store.createDocumentThumbnail(document, url)));
		document.setDocThumbnailRemoteID(file.map(RemoteFile::getRemoteID).orElse(""));
		return file;
	}
}
