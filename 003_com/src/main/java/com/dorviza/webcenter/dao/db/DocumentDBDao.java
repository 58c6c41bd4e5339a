/*
 * Loads documents by ID through DocumentDB via the ADBDao loadID hook, and lists the versions of a
 * document.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Singleton
public class DocumentDBDao extends ADBDao<Document> {

    private final DocumentDB db = new DocumentDB();

    DocumentDBDao() {
        super(Document.class);
    }

    @Override
    protected Document loadID(String id) throws Exception {
        // An empty Document is filled in place by db.load with the data for id.
        Document document = new Document();
        db.load(ctx, id, document);
        return document;
    }

    public Collection<DocVersion> loadVersions(String documentID) {
        return WebCenterRemoteException.wrap(() -> {
			// loadVersionsList adds into the list it is given instead of returning one, so a fresh
			// list is built on each call and returned as the collection.
			List<DocVersion> data = new ArrayList<>();
			db.loadVersionsList(ctx, documentID, data);
			return data;
		});
    }
}
