/*
 * Database layer for document reference attribute views. Removal runs the parent's removal step
 * and then destroys the stored record by its object ID. updateDocRefAttributes passes this
 * instance as the saver argument to the parent's three-argument variant, so that reconciliation
 * goes through these overridden hooks.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.saver.impl.DocumentReferenceViewSaver;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.util.Collection;

public class DocumentReferenceViewDBSaver extends DocumentReferenceViewSaver {


    @Inject
    DocumentReferenceAttributeDB db;
    @Inject
    protected AppContext ctx;


    @Override
    public void onRemove(DocumentReferenceAttributeView existing) throws Exception {
        super.onRemove(existing);
        // The record is destroyed, not marked as deleted, and only after the parent's removal step
        // succeeds.
        db.destroy(ctx, existing.getObjectID());
    }

    public void updateDocRefAttributes(Collection<DocumentReferenceAttributeView> source, Collection<DocumentReferenceAttributeView> existing) {
        super.updateDocRefAttributes(source, existing, this);
    }
}
