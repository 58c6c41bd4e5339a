package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.migration.FileRecord;
import com.dorviza.webcenter.graph.migration.FileRecordType;
import com.dorviza.webcenter.src.root.Icon;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Copies the image that an export carries for an icon into a new file here, and points the icon
 * at it. Without such a file the icon keeps its file pointer.
 */
public class IconFileImporter {

	@Inject
	private ImportFileStore store;

	public Optional<RemoteFile> importFile(EntityReference reference, Icon icon) {
		Optional<FileRecord> record = store.findRecord(reference, FileRecordType.ICON);
		Optional<RemoteFile> file = store.loadRemoteFile(record, record.flatMap(store::getImportFile),
				() -> store.createIcon(icon));
		file.ifPresent(f -> icon.setFilePointerID(f.getRemoteID()));
		return file;
	}
}
