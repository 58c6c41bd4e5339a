/*
 * Loads documents by id or key, and separately the characteristic entries attached to a given
 * document.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;

import java.util.Collection;

public interface IDocumentLoader extends IEntityLoader<Document> {

	Collection<DocumentCharacteristic> loadDocumentCharacteristics(Document document);
}
