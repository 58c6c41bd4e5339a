/*
 * Loads ProjectDoc records, the link between a project and a document. A single record is found by
 * its own ID, or by a document ID or name within a project; lists are found by folder, by document
 * or by document version. Single-record queries go through ProjectDocDB and list queries through
 * ProjectDocMgrDB. Each query is wrapped so errors surface as WebCenterRemoteException.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.wcrsdk.v1.mixins.ILookup;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

public class ProjectDocDBDao extends ADBDao<ProjectDoc> {

	private final ProjectDocDB db;
	/**
	 * Serves the list queries, while db serves the single-record queries.
	 */
	private final ProjectDocMgrDB mgrDB;


	ProjectDocDBDao() {
		super(ProjectDoc.class);
		this.db = new ProjectDocDB();
		this.mgrDB = new ProjectDocMgrDB();
	}


	@Override
	protected ProjectDoc loadID(String id) throws Exception {
		final ProjectDoc doc = new ProjectDoc();
		db.load(ctx, id, doc);
		return doc;
	}


	public List<ProjectDoc> loadByFolder(final Folder folder) {
		return WebCenterRemoteException.wrap(() -> {
			// The manager fills the vector in place, and that vector is returned as the list.
			final Vector<ProjectDoc> v = new Vector<>();
			mgrDB.loadByFolderId(ctx, folder.getObjectID(), v);
			return v;
		});
    }


	/**
	 * The ID is tried first and the name is used only when no ID is given; with neither, the
	 * result is empty.
	 */
	public Optional<ProjectDoc> loadByDocument(Project project, ILookup documentLookup) {
        Optional<String> idLookup = documentLookup.id();
        if (idLookup.isPresent()) {
            return loadByDocumentID(project, idLookup.get());
        }
        Optional<String> nameLookup = documentLookup.name();
        if (nameLookup.isPresent()) {
            return loadByDocumentName(project, nameLookup.get());
        }
        return Optional.empty();
    }


	/**
	 * The document ID is passed on without a format check.
	 */
	public Optional<ProjectDoc> loadByDocumentID(final Project project, final String documentID) {
		return WebCenterRemoteException.wrap(() -> {
			final ProjectDoc doc = new ProjectDoc();
			// A blank ProjectDoc is filled by the query, and the filter decides whether it is
			// returned as present.
			db.findProjectIdAndDocId(ctx, project.getObjectID(), documentID, doc, true);
			return BaseObjectPredicates.filter(doc);
		});
	}


	public Optional<ProjectDoc> loadByDocumentName(final Project project, final String documentName) {
		return WebCenterRemoteException.wrap(() -> {
			final ProjectDoc doc = new ProjectDoc();
			// The name is matched only within the given project.
			db.loadByProjectIdAndName(ctx, project.getObjectID(), documentName, doc);
			return BaseObjectPredicates.filter(doc);
		});
	}


	/**
	 * Returns every link found for the document, as a list that may be empty.
	 */
	public List<ProjectDoc> loadByDocument(final Document document) {
		return WebCenterRemoteException.wrap(() -> {
			final List<ProjectDoc> docs = new ArrayList<>();
			mgrDB.loadByDocumentId(ctx, document.getObjectID(), docs);
			return docs;
		});
	}


	public List<ProjectDoc> loadByVersion(final DocVersion version) {
		// Delegates to the ID overload with the version's object ID.
		return loadByVersion(version.getObjectID());
	}


	/**
	 * The version ID is passed on without a format check; the list is filled in place by the
	 * manager.
	 */
	public List<ProjectDoc> loadByVersion(final String versionID) {
		return WebCenterRemoteException.wrap(() -> {
			final List<ProjectDoc> docs = new ArrayList<>();
			mgrDB.loadByDocVersionId(ctx, versionID, docs);
			return docs;
		});
	}

}
