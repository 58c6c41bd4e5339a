package com.dorviza.webcenter.migration.export;

import com.dorviza.webcenter.enums.CopyDocOption;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Picks the project documents that a workflow connection synchronisation copies.
 */
public final class ExportUtils {

	private ExportUtils() {
	}

	/**
	 * The documents of the workflow's project to archive: only the given document version when one
	 * is named, else every document of the project; narrowed by the workflow's document folders
	 * (";"-separated, "0" is the project root), its name filter and, for COPY_APPROVED_DOCS, to
	 * approved versions. Null when the workflow copies no documents.
	 */
	public static Vector<ProjectDoc> getDocumentListToArchive(AppContext ctx, PushThroughconfig pushThroughconfig,
			ProjectWorkflow projectWorkflow, String eventID, String docVersionID) throws SQLException {
		CopyDocOption copyOption = CopyDocOption.valueOf(projectWorkflow.getCopyDocOption());
		if (copyOption == CopyDocOption.COPY_NO_DOCS) {
			return null;
		}
		String projectID = projectWorkflow.getProjectID();
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		Vector<ProjectDoc> candidates = new Vector<ProjectDoc>();
		if (IdGenerator.isIDFormat(docVersionID)) {
			projectDocMgrDB.loadByDocVersionId(ctx, docVersionID, candidates);
		} else {
			projectDocMgrDB.loadByProjectId(ctx, projectID, candidates);
		}
		String docFolderIDs = projectWorkflow.getDocFolderID();
		Set<String> folderIDs = docFolderIDs == null || docFolderIDs.isEmpty() ? null
				: new HashSet<String>(Arrays.asList(docFolderIDs.split(";")));
		DocumentDB documentDB = new DocumentDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		Vector<ProjectDoc> result = new Vector<ProjectDoc>();
		for (ProjectDoc projectDoc : candidates) {
			if (!projectID.equals(projectDoc.getProjectID())) {
				continue;
			}
			if (folderIDs != null) {
				String folderID = IdGenerator.isIDFormat(projectDoc.getFolderID()) ? projectDoc.getFolderID() : "0";
				if (!folderIDs.contains(folderID)) {
					continue;
				}
			}
			if (projectWorkflow.getDocNameFilter() != null) {
				Document document = new Document();
				documentDB.load(ctx, projectDoc.getDocumentID(), document);
				if (!projectWorkflow.getDocNameFilter().isDocumentNameMatching(document.getName())) {
					continue;
				}
			}
			if (copyOption == CopyDocOption.COPY_APPROVED_DOCS) {
				DocVersion docVersion = new DocVersion();
				docVersionDB.load(ctx, projectDoc.getVersionID(), docVersion);
				if (!docVersion.isApproved()) {
					continue;
				}
			}
			result.add(projectDoc);
		}
		return result;
	}
}
