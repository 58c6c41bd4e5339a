/*
 * Loads documents by ID only, because the dependent base class fixes loadByKey to null. On request
 * it also loads a document's characteristics and sets them on it.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentCharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

/**
 * Loader for documents
 */
public class DocumentDBLoader extends AbstractDependentDBLoader<Document> implements IDocumentLoader {
    
    /**
     * Document access object
     */
    @Inject
    private DocumentDB db;
    /**
     * Access object to load characteristics associated with documents
     */
    @Inject
    private DocumentCharacteristicMgrDB docCharDb;

    @Override
    protected Document loadById(String id) throws SQLException {
        // A fresh Document is filled by db.load and returned as is, with no check here on whether
        // a row was found.
        Document result = new Document();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    public Collection<DocumentCharacteristic> loadDocumentCharacteristics(Document document) {

        Vector<DocumentCharacteristic> results = new Vector<>();
        try {
            // Any failure while loading is rethrown with the unknown-SQL tag, so setDocCharList is
            // reached only after a complete load.
            docCharDb.loadDocCharacteristicsByDocumentId(ctx, document.getObjectID(), results);
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        document.setDocCharList(results);
        return results;
    }

}
