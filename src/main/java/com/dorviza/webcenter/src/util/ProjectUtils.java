package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * After a document (version) is added, copied, moved or checked in, a project that holds the
 * document and has no thumbnail yet takes the document's thumbnail as its own. A project that
 * already has a thumbnail keeps it.
 */
public class ProjectUtils {

	private ProjectUtils() {
	}

	/** The document version is loaded; its document's thumbnail is used. */
	public static void checkForUpdatingProjectThumbnail(AppContext ctx, String docVersionID) throws SQLException {
		DocVersion docVersion = new DocVersion();
		if (new DocVersionDB().load(ctx, docVersionID, docVersion)) {
			checkForUpdatingProjectThumbnail(ctx, docVersion);
		}
	}

	/** The document of the version is loaded; its thumbnail is used. */
	public static void checkForUpdatingProjectThumbnail(AppContext ctx, DocVersion docVersion) throws SQLException {
		Document document = new Document();
		if (new DocumentDB().load(ctx, docVersion.getDocumentID(), document)) {
			checkForUpdatingProjectThumbnail(ctx, docVersion, document);
		}
	}

	public static void checkForUpdatingProjectThumbnail(AppContext ctx, DocVersion docVersion, Document document)
			throws SQLException {
		checkForUpdatingProjectThumbnail(ctx, docVersion, document.getEncodedThumbnailUrl());
	}

	public static void checkForUpdatingProjectThumbnail(AppContext ctx, String docVersionID, String thumbFileName)
			throws SQLException {
		DocVersion docVersion = new DocVersion();
		if (new DocVersionDB().load(ctx, docVersionID, docVersion)) {
			checkForUpdatingProjectThumbnail(ctx, docVersion, thumbFileName);
		}
	}

	/**
	 * Every project that holds the version's document and has no thumbnail gets thumbFileName
	 * (the file name the document stores) as its thumbnail. An empty name changes nothing.
	 */
	public static void checkForUpdatingProjectThumbnail(AppContext ctx, DocVersion docVersion, String thumbFileName)
			throws SQLException {
		if (!StringUtils.checkForValue(thumbFileName)) {
			return;
		}
		List<ProjectDoc> projectDocs = new ArrayList<ProjectDoc>();
		new ProjectDocMgrDB().loadByDocumentId(ctx, docVersion.getDocumentID(), projectDocs);
		ProjectDB projectDB = new ProjectDB();
		for (ProjectDoc projectDoc : projectDocs) {
			Project project = new Project();
			if (projectDB.load(ctx, projectDoc.getProjectID(), project) && !project.hasThumbnail()) {
				projectDB.setProjectThumbnail(ctx, project.getObjectID(), thumbFileName);
			}
		}
	}
}
