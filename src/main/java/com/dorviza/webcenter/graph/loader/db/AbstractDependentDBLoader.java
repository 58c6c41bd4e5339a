package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.SQLException;

/**
 * Partial realization of the Loader interface that is based
 * on a dependency triggered loader.
 * A DependentDBLoader is only loaded when another entity directly refers to it
 * and is very specific to the type of entity. Typically we don't want to obtain
 * a DependentDBLoader unless we're also adding this entity to the graph, so
 * the API is not tailored towards such loaders. The loadByKey() method will
 * always return null.
 * It's meant for specific use cases, rather than a lot of AbstractDBLoader implementations
 * @param <T> The entity type that is loaded
 */
public abstract class AbstractDependentDBLoader<T extends BaseObject> extends AbstractDBLoader<T> {
    
    /**
     * Not intended for Derived classes.
     * @param key   Ignored
     * @return      Always null
     */
    @Override
    protected final T loadByKey(String key) throws SQLException {
        // Declared final so subclasses can only be reached by ID. A dependent entity is never
        // found by key, whatever the subclass does.
        return null;
    }
}
