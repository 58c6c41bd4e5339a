package com.dorviza.webcenter.configuration.export;

import com.dorviza.webcenter.document.UploadDocumentConstants;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.graph.migration.FileRecord;
import com.dorviza.webcenter.graph.migration.FileRecordType;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.DocReader;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentThumbnailReader;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectThumbnailReader;
import com.dorviza.webcenter.src.root.Template;

import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.function.IntFunction;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the files of an exported graph into the export zip, beside the graph's data.json: the
 * files of its document versions and the thumbnails of its projects, templates and documents,
 * each read through its reader bean with the session's login. Each file goes to
 * files/&lt;record type&gt;/&lt;entity id&gt; and is recorded in the graph's file records, where the
 * import finds it. Folder thumbnails and icons are not bundled (no reader bean serves them); the
 * import then keeps the entity's file pointer.
 */
public class ZipFileBundler {

	private final ResolvedEntityGraph graph;
	private final HttpSession session;
	private final ZipOutputStream zipOut;

	private ZipFileBundler(ResolvedEntityGraph graph, HttpSession session, ZipOutputStream zipOut) {
		this.graph = graph;
		this.session = session;
		this.zipOut = zipOut;
	}

	public static ZipFileBundler create(ResolvedEntityGraph graph, HttpSession session, ZipOutputStream zipOut) {
		return new ZipFileBundler(graph, session, zipOut);
	}

	public void process() throws IOException {
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		for (String versionID : graph.getObjects(EntityTypes.documentVersion).map(EntityTypes.documentVersion::id).toList()) {
			DocReader reader = DBTMUtils.findBean(null, session, DocReader.class);
			try {
				reader.open(loginID, versionID);
				bundle(EntityType.DOCUMENT_VERSION, versionID, FileRecordType.DOCUMENT_VERSION, reader::read);
			} finally {
				reader.close();
			}
		}
		for (Project project : Stream.concat(graph.getObjects(EntityTypes.project), graph.getObjects(EntityTypes.template)).toList()) {
			ProjectThumbnailReader reader = DBTMUtils.findBean(null, session, ProjectThumbnailReader.class);
			try {
				if (reader.open(loginID, project) != null) {
					EntityType type = project instanceof Template ? EntityType.TEMPLATE : EntityType.PROJECT;
					bundle(type, project.getObjectID(), FileRecordType.PROJECT_THUMBNAIL, reader::read);
				}
			} finally {
				reader.close();
			}
		}
		for (Document document : graph.getObjects(EntityTypes.document).toList()) {
			DocumentThumbnailReader reader = DBTMUtils.findBean(null, session, DocumentThumbnailReader.class);
			try {
				if (reader.open(loginID, document) != null) {
					bundle(EntityType.DOCUMENT, document.getObjectID(), FileRecordType.DOCUMENT_THUMBNAIL, reader::read);
				}
			} finally {
				reader.close();
			}
		}
	}

	private void bundle(EntityType entityType, String id, FileRecordType recordType, IntFunction<byte[]> reader) throws IOException {
		String path = "files/" + recordType.name() + "/" + id;
		zipOut.putNextEntry(new ZipEntry(path));
		byte[] chunk;
		while ((chunk = reader.apply(UploadDocumentConstants.BUFFER_SIZE)) != null) {
			zipOut.write(chunk);
		}
		zipOut.closeEntry();
		graph.files().add(new FileRecord(entityType, id, recordType, path));
	}
}
