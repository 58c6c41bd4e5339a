/*
 * Saves a document's characteristic list by diffing it against the stored document's list and
 * records an audit event when the diff reports a change.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.saver.diff.DocumentCharacteristicsDiff;
import com.dorviza.webcenter.graph.saver.diff.result.DocumentCharacteristicChanges;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collections;
import java.util.List;

public class DocumentCharacteristicSaver extends GenericDiffSaver<DocumentCharacteristic> {

    @Inject
    DocumentCharacteristicsDiff diffHandler;

    @Inject
    Provider<ImportAuditStore> auditStore;

    public boolean saveCharacteristics(Document document, Document existingDocument) {
        List<DocumentCharacteristic> existingCharacteristics = existingDocument == null ?
                Collections.emptyList() : existingDocument.getDocCharList();
        List<DocumentCharacteristic> characteristics = document.getDocCharList();
        // Each incoming characteristic is bound to this document's object ID, loses its own object
        // ID, and is flagged loaded and modified before the diff.
        for (DocumentCharacteristic ch : characteristics) {
            ch.setDocumentID(document.getObjectID());
            ch.setObjectID(null);
            ch.setLoaded(true);
            ch.setModified(true);
        }
        // This saver is the diff target. A null existing document compares against an empty list.
        boolean changed = diffHandler.diff(characteristics, existingCharacteristics, this);
        if (changed) {
            // The first flag marks a newly created document, and both lists go into the event.
            auditStore.get().addEvent(EntityTypes.document.reference(document), new DocumentCharacteristicChanges(existingDocument == null, existingCharacteristics, characteristics));
        }
        return changed;
    }
}
