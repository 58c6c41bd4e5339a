/*
 * Pairs a secure-link share with one document version and its download URL, the three fields whose
 * setters flag the object modified, and carries display data the loaders fill in afterwards: the
 * document name, the version view and the parallel lists of project ids and names. The static
 * helper regroups a list of such documents by project for display.
 */
package com.dorviza.webcenter.sharelink;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.view.DocVersionView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A document version shared by a secure link (table Share_Secure_Link_Documents) with its download
 * URL; the loaders add the document's name and version and the projects it is in.
 */
public class ShareSecureLinkDocument extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String shareId = "";
	private String docVersionId = "";
	private String downloadURL = "";
	/**
	 * The name, version view and project lists do not set _Modified, so changing them alone does
	 * not mark the object as changed.
	 */
	private String documentName = "";
	private DocVersionView docVersionView;
	private List<String> projectIds = new ArrayList<>();
	private List<String> projectNames = new ArrayList<>();

	public String getShareId() { return shareId; }
	public void setShareId(String shareId) { this.shareId = shareId; _Modified = true; }

	public String getDocVersionId() { return docVersionId; }
	public void setDocVersionId(String docVersionId) { this.docVersionId = docVersionId; _Modified = true; }

	public String getDownloadURL() { return downloadURL; }
	public void setDownloadURL(String downloadURL) { this.downloadURL = downloadURL; _Modified = true; }

	public String getDocumentName() { return documentName; }
	public void setDocumentName(String documentName) { this.documentName = documentName; }

	public DocVersionView getDocVersionView() { return docVersionView; }
	public void setDocVersionView(DocVersionView docVersionView) { this.docVersionView = docVersionView; }

	public List<String> getProjectIds() { return projectIds; }
	public void setProjectIds(List<String> projectIds) { this.projectIds = projectIds; }

	public List<String> getProjectNames() { return projectNames; }
	public void setProjectNames(List<String> projectNames) { this.projectNames = projectNames; }

	/** The names of the shared documents under each project they are in. */
	public static Map<String, Set<String>> convertToProjectBasedMap(List<ShareSecureLinkDocument> documents) {
		// Insertion-ordered map and sets keep projects in first-seen order and names in document
		// order while dropping repeated names; e.g. A in P1 and P2 plus B in P1 gives {P1=[A, B],
		// P2=[A]}, and an empty list gives an empty map.
		Map<String, Set<String>> map = new LinkedHashMap<>();
		for (ShareSecureLinkDocument document : documents) {
			for (String projectId : document.getProjectIds()) {
				map.computeIfAbsent(projectId, k -> new LinkedHashSet<>()).add(document.getDocumentName());
			}
		}
		return map;
	}
}
