/*
 * Loads and saves NamedConfiguration objects in the in-memory model, fixing the entity type and
 * the way one object's state is copied onto another.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.INamedConfigurationLoader;
import com.dorviza.webcenter.graph.saver.INamedConfigurationSaver;

/**
 * Loads NamedConfiguration objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryNamedConfigurationLoader extends InMemorySaver<NamedConfiguration> implements INamedConfigurationLoader, INamedConfigurationSaver {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.NAMED_CONFIGURATION;
    }

    @Override
    protected void copy(NamedConfiguration source, NamedConfiguration target) {
        // State is copied from source onto target, so the target object keeps its identity and
        // takes on the source's fields.
        target.copy(source);
    }
}
