/*
 * Serves DocumentDAMLink lookups by id and key from the in-memory model, stored under the
 * EXTERNAL_DOCUMENT type.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IExternalDocumentLoader;

/**
 * Loads DocumentDAMLink objects from the in-memory model.
 */
public class InMemoryExternalDocumentLoader extends InMemoryLoader<DocumentDAMLink> implements IExternalDocumentLoader {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.EXTERNAL_DOCUMENT;
    }
}
