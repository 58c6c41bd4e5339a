package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.graph.loader.IEntityLoader;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Loads the objects of one entity type from the injected in-memory model.
 * @param <T> the type of object that is loaded
 */
public abstract class InMemoryLoader<T> implements IEntityLoader<T> {

    @Inject
    protected IMemoryModel datamodel;

    protected abstract EntityType getType();

    protected Optional<T> load(String id) {
        return datamodel.getByID(getType(), id);
    }

    @Override
    public Optional<T> loadId(String id) {
        return load(id);
    }

    @Override
    public Optional<T> loadKey(String key) {
        return datamodel.getByKey(getType(), key);
    }
}
