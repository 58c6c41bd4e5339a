/*
 * Loads and saves Characteristic objects in the in-memory model, fixing the entity type and the
 * way one object's state is copied onto another.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.graph.saver.ICharacteristicSaver;

/**
 * Loads Characteristic objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryCharacteristicLoader extends InMemorySaver<Characteristic> implements ICharacteristicLoader, ICharacteristicSaver {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.CHARACTERISTIC;
    }

    @Override
    protected void copy(Characteristic source, Characteristic target) {
        // The copy goes from source to target, so the target object keeps its identity and takes
        // on the source's state.
        target.copy(source);
    }
}
