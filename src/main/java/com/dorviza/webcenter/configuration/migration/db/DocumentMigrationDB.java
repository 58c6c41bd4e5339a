/*
 * Adapts DocumentDB for migration. insert and update use the injected AppContext instead of one
 * passed in by the caller. insert draws a new document ID from the context's ID generator for the
 * current site. saveSubitems is emptied, so only the document itself is written.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import jakarta.enterprise.inject.Vetoed;

@Vetoed
public class DocumentMigrationDB extends DocumentDB {

    @Inject
    protected AppContext ctx;

    DocumentMigrationDB() {}

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject base) throws Exception {
        // subitems are not saved together with the document here
    }

    public void update(Document base) throws Exception {
        super.update(ctx, base);
    }

    public void insert(Document data) throws Exception {
        super.insert(ctx, ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID()), data);
    }

}
