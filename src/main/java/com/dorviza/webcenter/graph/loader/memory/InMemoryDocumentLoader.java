/*
 * Saves Document entities through the InMemorySaver base and keeps their characteristics in step.
 * insert and update first reset the incoming document's revision, version and checkout fields from
 * the stored copy, or to defaults when there is none. They then persist through the base class and
 * pass the characteristics to DocumentCharacteristicSaver, which diffs them against the previous
 * document. Characteristics are loaded straight from the document's own list.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.saver.IDocumentSaver;
import com.dorviza.webcenter.graph.saver.impl.DocumentCharacteristicSaver;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.google.inject.Inject;

import java.util.Collection;

public class InMemoryDocumentLoader extends InMemorySaver<Document> implements IDocumentLoader, IDocumentSaver {
    @Inject
    DocumentCharacteristicSaver characteristicSaver;

    @Override
    protected EntityType getType() {
        return EntityType.DOCUMENT;
    }

    @Override
    public Collection<DocumentCharacteristic> loadDocumentCharacteristics(Document document) {
        return document.getDocCharList();
    }

    /**
     * Copies revision, version index and checked date from the stored document. With no stored
     * document they become 0, 0, 1 and null. The checkout owner is always cleared.
     */
    private void clearLocalInfo(Document data, Document existing) {
        data.setLastRevision(existing == null ? 0 : existing.getLastRevision());
        data.setLastVersionIndex(existing == null ? 0 : existing.getLastVersionIndex());
        data.setVersionIndex(existing == null ? 1 : existing.getVersionIndex());
        data.setCheckedDate(existing == null ? null : existing.getCheckedOutTimestamp());
        data.setCheckedOwnerID(null);
    }

    @Override
    public Document update(Document data, ImportData<Document> existing) throws Exception {
        clearLocalInfo(data, existing.getData());
        Document result = super.update(data, existing);
        // Runs after super.update and diffs the incoming characteristics against the stored
        // document's list. The returned document then gets the incoming list.
        characteristicSaver.saveCharacteristics(data, existing.getData());
        result.setDocCharList(data.getDocCharList());
        return result;
    }

    @Override
    public Document insert(Document data) throws Exception {
        // A null existing document gives the defaults and makes every characteristic count as new
        // in the diff.
        clearLocalInfo(data, null);
        Document result = super.insert(data);
        characteristicSaver.saveCharacteristics(data, null);
        return result;
    }

    @Override
    protected void copy(Document source, Document target) {
        target.copy(source);
    }
}
