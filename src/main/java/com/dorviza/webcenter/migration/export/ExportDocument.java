package com.dorviza.webcenter.migration.export;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

/**
 * Copies the file of a document version into a workflow connection's document archive folder.
 */
public final class ExportDocument {

	private static final Logger log = LogMgr.getLogger(ExportDocument.class);

	private ExportDocument() {
	}

	/**
	 * Copies the version's file into archiveUNC under the document's name. An existing file of that
	 * name is replaced, unless renameToBeUnique: then " (n)" is added before the extension until the
	 * name is free. False, and logged, when the copy fails.
	 */
	public static boolean archiveDocument(AppContext ctx, String archiveUNC, String docVersionID, String projectID,
			boolean renameToBeUnique) {
		try {
			DocVersion docVersion = new DocVersion();
			new DocVersionDB().load(ctx, docVersionID, docVersion);
			Document document = new Document();
			new DocumentDB().load(ctx, docVersion.getDocumentID(), document);
			File target = new File(archiveUNC, document.getName());
			for (int n = 1; renameToBeUnique && target.exists(); n++) {
				String extension = FilenameUtils.getExtension(document.getName());
				target = new File(archiveUNC, FilenameUtils.getBaseName(document.getName()) + " (" + n + ")"
						+ (extension.isEmpty() ? "" : "." + extension));
			}
			try (InputStream input = ctx.fileAPI().getDocVersionFile(docVersion).openInputStream()) {
				Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not archive document version " + docVersionID + " of project " + projectID
					+ " to " + archiveUNC, e);
			return false;
		}
	}
}
