package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IEntityLoader;
import com.dorviza.webcenter.src.root.BaseObject;
import com.google.inject.Inject;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Partial implementation of a DBLoader that uses QueryDSL to retrieve data.
 * It's based on an Optional wrapper that doesn't really work well with the current
 * AbstractDBLoader implementations, so they're provided as separate implementations.
 * @param <D> The object type that is loadable
 */
public abstract class AbstractQueryDSLDBLoader<D extends BaseObject> implements IEntityLoader<D> {
    
    /**
     * Predicate for checking if the loaded data is part of the graph, or should be filtered out.
     * Only applied when the object is actually loaded.
     */
    @Inject(optional = true)
    private Predicate<BaseObject> filter;
    
    /**
     * A null filter means no predicate was injected, so everything loaded is kept. Unlike
     * AbstractDBLoader, there is no onDataLoad step and no SQLException wrapping.
     */
    @Override
    public Optional<D> loadId(String id) {
        return Optional.ofNullable(loadById(id))
                .filter(data -> filter == null || filter.test(data));
    }

    /**
     * A null from loadByKey gives an empty result before the filter is consulted.
     */
    @Override
    public Optional<D> loadKey(String key) {
        return Optional.ofNullable(loadByKey(key))
                .filter(data -> filter == null || filter.test(data));
    }
    
    /**
     * Load the data by ID (or null if not found)
     * @param   id  ID
     * @return      The data
     */
    protected abstract D loadById(String id);
    
    /**
     * Load the data by key (or null if not found)
     * @param   key  Key
     * @return      The data
     */    
    protected abstract D loadByKey(String key);

}
