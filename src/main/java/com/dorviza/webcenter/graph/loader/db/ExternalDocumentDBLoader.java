/*
 * Loads asset-management document links by id. Each lookup creates a new DocumentDAMLink and lets
 * the link table fill it in place through the shared context.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IExternalDocumentLoader;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class ExternalDocumentDBLoader extends AbstractDependentDBLoader<DocumentDAMLink> implements IExternalDocumentLoader {

    @Inject
    private DocumentDAMLinkDB db;

    @Override
    protected DocumentDAMLink loadById(String id) throws SQLException {
        DocumentDAMLink result = new DocumentDAMLink();
        db.load(ctx, id, result);
        return result;
    }
}
