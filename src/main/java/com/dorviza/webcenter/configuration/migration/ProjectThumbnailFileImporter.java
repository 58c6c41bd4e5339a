package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.RemoteFileURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.migration.FileRecord;
import com.dorviza.webcenter.graph.migration.FileRecordType;
import com.dorviza.webcenter.src.root.Project;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Copies the thumbnail that an export carries for a project into a new file here, and points the project
 * at it. Without such a file the project keeps no thumbnail, as the source one does not exist here.
 */
public class ProjectThumbnailFileImporter {

	@Inject
	private ImportFileStore store;

	public Optional<RemoteFile> importFile(EntityReference reference, Project project) {
		Optional<FileRecord> record = store.findRecord(reference, FileRecordType.PROJECT_THUMBNAIL);
		Optional<RemoteFile> file = store.loadRemoteFile(record, record.flatMap(store::getImportFile),
				() -> RemoteFileURL.parse(project.getEncodedThumbnailUrl()).flatMap(url -> store.createProjectThumbnail(project, url)));
		project.setThumbnailRemoteID(file.map(RemoteFile::getRemoteID).orElse(""));
		return file;
	}
}
