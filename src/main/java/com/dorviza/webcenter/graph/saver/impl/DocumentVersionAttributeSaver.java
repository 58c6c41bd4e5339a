/*
 * Saves a document version's attribute values by diffing the incoming list against the existing
 * version's list, then records what changed for the import audit. saveAttributes first rebinds
 * each incoming value to the version and resets it as a new, loaded and modified row, then runs
 * the diff with a NestedListener. The listener hands each insert, remove and update to the
 * inherited saver callbacks and then to a DocumentVersionAttributeChanges record. That record goes
 * to the audit store only when the diff reports a change.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.DocumentVersionAttributeDiff;
import com.dorviza.webcenter.graph.saver.diff.result.DocumentVersionAttributeChanges;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collections;
import java.util.List;

public class DocumentVersionAttributeSaver extends GenericDiffSaver<DocVerAttrValue> {

    @Inject
    DocumentVersionAttributeDiff diffHandler;

    @Inject
    Provider<ImportAuditStore> auditStore;

    public boolean saveAttributes(final DocVersion version, final DocVersion existingVersion) {
        // A null existing version is diffed against an empty list, and the change record is built
        // knowing there was no prior version.
        List<DocVerAttrValue> existingAttributes = (existingVersion == null) ? Collections.emptyList()
                : existingVersion.getAttributeList();
        DocumentVersionAttributeChanges attributeChanges = new DocumentVersionAttributeChanges(existingVersion == null);
        NestedListener listener = new NestedListener(attributeChanges);

        // Changes the caller's attribute objects in place, so the version must carry a non-null
        // attribute list; doc references are cleared only where some are present.
        for (DocVerAttrValue attribute : version.getAttributeList()) {
            attribute.setDocumentVersionID(version.getObjectID());
            attribute.setObjectID(null);
            attribute.setLoaded(true);
            attribute.setModified(true);
            if (attribute.hasDocReferences()) {
                attribute.setDocReferences(null);
            }
        }

        boolean changed = diffHandler.diff(version.getAttributeList(), existingAttributes, listener);
        // The audit event is keyed by a reference to the incoming version and carries the change
        // record the listener filled during the diff.
        if (changed) {
            auditStore.get().addEvent(EntityTypes.documentVersion.reference(version), listener.attributeChanges);
        }
        return changed;
    }

    /**
     * Each callback runs the saver's own handling before recording the event, so if the saver
     * throws, that event never reaches the change record.
     */
    private class NestedListener implements DiffListener<DocVerAttrValue> {

        final DocumentVersionAttributeChanges attributeChanges;

        public NestedListener(DocumentVersionAttributeChanges attributeChanges) {
            this.attributeChanges = attributeChanges;
        }

        @Override
        public void onInsert(DocVerAttrValue data) throws Exception {
            DocumentVersionAttributeSaver.this.onInsert(data);
            attributeChanges.onInsert(data);
        }

        @Override
        public void onRemove(DocVerAttrValue existing) throws Exception {
            DocumentVersionAttributeSaver.this.onRemove(existing);
            attributeChanges.onRemove(existing);
        }

        @Override
        public void onUpdate(DocVerAttrValue source, DocVerAttrValue existing) throws Exception {
            DocumentVersionAttributeSaver.this.onUpdate(source, existing);
            attributeChanges.onUpdate(source, existing);
        }

    }
}
