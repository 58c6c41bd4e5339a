/*
 * Singleton DAO for documents. It loads one by ID, lists all of a document's versions, or fetches
 * its latest version. Malformed document IDs give empty results without reaching the database.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

@Singleton
public class DocumentDBDao extends ADBDao<Document> {

	private final DocumentDB db;


	DocumentDBDao() {
		super(Document.class);
		this.db = new DocumentDB();
	}


	@Override
	protected Document loadID(String id) throws Exception {
		final Document document = new Document();
		db.load(ctx, id, document);
		return document;
	}


	public Collection<DocVersion> loadVersions(final String documentID) {
		if (!IdGenerator.isIDFormat(documentID)) {
			return Collections.emptyList();
		}
		return WebCenterRemoteException.wrap(() -> {
			// The DB layer fills the vector in place, and that vector is returned as the
			// collection.
			final Vector<DocVersion> data = new Vector<>();
			db.loadVersionsList(ctx, documentID, data);
			return data;
		});
	}


    public Optional<DocVersion> loadLatestVersion(String documentID) {
		if (!IdGenerator.isIDFormat(documentID)) {
			return Optional.empty();
		}
        return WebCenterRemoteException.wrap(() -> {
            // A blank DocVersion is filled by the query; the filter decides whether it counts as
            // found and turns it into an Optional.
            final DocVersion docVersion = new DocVersion();
            db.loadLatestVersion(ctx, documentID, docVersion);
            return BaseObjectPredicates.filter(docVersion);
        });
    }

}
