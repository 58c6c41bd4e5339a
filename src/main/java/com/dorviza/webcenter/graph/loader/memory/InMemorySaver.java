package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IEntityLoader;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Optional;

/**
 * An in-memory saver that also loads its type back from the model, so one class serves an entity
 * type as both loader and saver of an in-memory import.
 * @param <T> the type of object that is loaded and saved
 */
public abstract class InMemorySaver<T extends BaseObject> extends com.dorviza.webcenter.graph.saver.memory.InMemorySaver<T>
        implements IEntityLoader<T> {

    protected abstract EntityType getType();

    @Override
    public Optional<T> loadId(String id) {
        return datamodel.getByID(getType(), id);
    }

    @Override
    public Optional<T> loadKey(String key) {
        return datamodel.getByKey(getType(), key);
    }
}
