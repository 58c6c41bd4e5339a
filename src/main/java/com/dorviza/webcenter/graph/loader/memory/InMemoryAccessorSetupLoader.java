/*
 * Serves AccessorSetup lookups by id and key from the in-memory model through the inherited
 * InMemoryLoader.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IAccessorSetupLoader;

/**
 * Loads AccessorSetup objects from the in-memory model.
 */
public class InMemoryAccessorSetupLoader extends InMemoryLoader<AccessorSetup> implements IAccessorSetupLoader {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.ACCESSOR_SETUP;
    }
}
