/*
 * Loads and saves DAMConnection objects in the in-memory model, fixing the entity type and the way
 * one object's state is copied onto another.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IDAMConnectionLoader;
import com.dorviza.webcenter.graph.saver.IDAMConnectionSaver;

/**
 * Loads DAMConnection objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryDAMConnectionLoader extends InMemorySaver<DAMConnection> implements IDAMConnectionLoader, IDAMConnectionSaver {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.DAM_CONNECTION;
    }

    @Override
    protected void copy(DAMConnection source, DAMConnection target) {
        // State is copied from source onto target, so the target object keeps its identity.
        target.copy(source);
    }
}
