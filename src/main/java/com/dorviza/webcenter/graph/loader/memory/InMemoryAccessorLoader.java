/*
 * Serves Accessor lookups by id and key from the in-memory model through the inherited
 * InMemoryLoader.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IAccessorLoader;

/**
 * Loads Accessor objects from the in-memory model.
 */
public class InMemoryAccessorLoader extends InMemoryLoader<Accessor> implements IAccessorLoader {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.ACCESSOR;
    }
}
