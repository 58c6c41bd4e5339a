package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.ListDiff;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.util.Collection;
import java.util.Collections;

/**
 * Saves the document references of an imported attribute value, paired with the existing ones by
 * the referenced document version.
 */
public class DocumentReferenceViewSaver extends GenericDiffSaver<DocumentReferenceAttributeView> {

    private final ListDiff<DocumentReferenceAttributeView> diffHandler = new ListDiff<>() {
        @Override
        protected Object key(DocumentReferenceAttributeView item) {
            return item.getDocVersionID();
        }
    };

    /**
     * Null collections count as empty; the listener hears each step.
     */
    public boolean updateDocRefAttributes(Collection<DocumentReferenceAttributeView> source,
            Collection<DocumentReferenceAttributeView> existing, DiffListener<DocumentReferenceAttributeView> listener) {
        return diffHandler.diff(source == null ? Collections.emptyList() : source,
                existing == null ? Collections.emptyList() : existing, listener);
    }
}
