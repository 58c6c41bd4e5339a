/*
 * Adds queries for secure link documents that join in document versions, documents and projects.
 * The read path first collects a link's non-deleted document rows in id order. It then loads each
 * row's version, the version's document and the projects that version belongs to. Other queries
 * flag a link's documents deleted, list a version's projects, and check whether a version is still
 * shared by a live link. The two read methods that return documents or a flag wrap SQLException in
 * WebCenterRemoteException; the other two pass it on.
 */
package com.dorviza.webcenter.src.sharesecurelink;

import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The documents of secure links with the names, versions and projects of their document
 * versions.
 */
public class ShareSecureLinkDocumentsMgrDB extends ShareSecureLinkDocumentsDB {

	/** The kept documents of the link, each with its document, version and projects. */
	public List<ShareSecureLinkDocument> getSharedLinkDocVersionData(AppContext ctx, String shareId) {
		try {
			return loadSharedLinkDocVersionData(ctx, shareId);
		} catch (SQLException e) {
			// Turns the checked SQLException into WebCenterRemoteException with the general SQL
			// error tag, so callers need not declare it.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	private List<ShareSecureLinkDocument> loadSharedLinkDocVersionData(AppContext ctx, String shareId) throws SQLException {
		// The share id is bound as a parameter. Ordering by ID gives the caller a stable document
		// order.
		String sql = "select * from " + TABLENAME + " where " + DELETED + " = 0 and " + Columns.SHARE_ID + " = ? order by " + ID;
		List<ShareSecureLinkDocument> documents = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, shareId);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ShareSecureLinkDocument document = new ShareSecureLinkDocument();
					// Rows the inherited loadData rejects are dropped rather than returned half
					// filled.
					if (loadData(rs, document)) {
						documents.add(document);
					}
				}
			}
		}
		// The row query and its statement are closed by now, so the per-document loads below run
		// their own queries on the same connection.
		DocVersionDB docVersionDB = new DocVersionDB();
		DocumentDB documentDB = new DocumentDB();
		for (ShareSecureLinkDocument document : documents) {
			DocVersion docVersion = new DocVersion();
			Document doc = new Document();
			// Because of the &&, the document is loaded only when the version loaded. If either
			// load fails, the view and document name stay unset, but the projects are still read
			// below.
			if (docVersionDB.load(ctx, document.getDocVersionId(), docVersion)
					&& documentDB.load(ctx, docVersion.getDocumentID(), doc)) {
				DocVersionView view = new DocVersionView();
				view.setDocVersion(docVersion);
				view.setDoc(doc);
				document.setDocVersionView(view);
				document.setDocumentName(doc.getName());
			}
			List<String> ids = new ArrayList<>();
			List<String> names = new ArrayList<>();
			// Both lists are filled in one loop, so ids and names line up index by index, ordered
			// by project name.
			loadProjects(ctx, document.getDocVersionId(), ids, names);
			document.setProjectIds(ids);
			document.setProjectNames(names);
			document.successfulUpdate();
		}
		return documents;
	}

	/** Flags the documents of the links deleted. */
	public void markSharedDocumentsAsDeleted(AppContext ctx, List<String> shareIds) throws SQLException {
		// Only rows not yet deleted are updated, so calling this again keeps the earlier
		// LAST_MODIFIED of rows already flagged.
		String sql = "update " + TABLENAME + " set " + DELETED + " = 1, " + LAST_MODIFIED + " = ? where "
				+ Columns.SHARE_ID + " = ? and " + DELETED + " = 0";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			// The one prepared statement runs once per share id, with a fresh timestamp each time.
			// An empty list updates nothing, and the updates are not batched, so a failure midway
			// leaves the earlier ones already executed.
			for (String shareId : shareIds) {
				pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(2, shareId);
				pstmt.executeUpdate();
			}
		}
	}

	/** The projects the document version is in. */
	public List<String> getProjectIds(AppContext ctx, String docVersionId) throws SQLException {
		List<String> ids = new ArrayList<>();
		// Names are gathered into a throwaway list because only the ids are returned.
		loadProjects(ctx, docVersionId, ids, new ArrayList<>());
		return ids;
	}

	/** True while a kept link still shares the document version. */
	public boolean isPerspectiveFileInUse(AppContext ctx, String docVersionId) {
		// A document row counts only when neither it nor its link is deleted. One matching row is
		// enough, so the result of rs.next() is the answer.
		String sql = "select D." + ID + " from " + TABLENAME + " D join " + ShareSecureLinkDB.TABLENAME + " L on L." + ID
				+ " = D." + Columns.SHARE_ID + " where D." + DELETED + " = 0 and L." + DELETED + " = 0 and D."
				+ Columns.DOC_VERSION_ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, docVersionId);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Appends to the caller's lists rather than replacing them. Projects whose project-doc link or
	 * project row is deleted are left out.
	 */
	private static void loadProjects(AppContext ctx, String docVersionId, List<String> ids, List<String> names)
			throws SQLException {
		String sql = "select P.Id, P.ProjectName from Project_Docs PD join Projects P on P.Id = PD.Project_Id"
				+ " where PD.Deleted = 0 and P.Deleted = 0 and PD.Version_Id = ? order by P.ProjectName";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, docVersionId);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
					names.add(rs.getString(2));
				}
			}
		}
	}
}
