package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.RemoteFileURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.migration.FileRecord;
import com.dorviza.webcenter.graph.migration.FileRecordType;
import com.dorviza.webcenter.src.root.Folder;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Copies the thumbnail that an export carries for a folder into a new file here, and points the folder
 * at it. Without such a file the folder keeps no thumbnail, as the source one does not exist here.
 */
public class FolderThumbnailFileImporter {

	@Inject
	private ImportFileStore store;

	public Optional<RemoteFile> importFile(EntityReference reference, Folder folder) {
		Optional<FileRecord> record = store.findRecord(reference, FileRecordType.FOLDER_THUMBNAIL);
		Optional<RemoteFile> file = store.loadRemoteFile(record, record.flatMap(store::getImportFile),
				() -> RemoteFileURL.parse(folder.getEncodedThumbnailUrl()).flatMap(url -> store.createFolderThumbnail(folder, url)));
		folder.setThumbnailRemoteID(file.map(RemoteFile::getRemoteID).orElse(""));
		return file;
	}
}
