/*
 * Base class for types that imports match but never write. update returns the stored object, or
 * null for a placeholder. insert always returns null. Creating a placeholder always throws. update
 * and insert are final, so subclasses cannot add persistence.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;

import java.util.Optional;

public abstract class NoPersistDBSaver<T> extends AbstractDBSaver<T> {

    public final T update(T data, ImportData<T> existing) throws Exception {
        return existing.isPlaceHolder() ? null : existing.getData();
    }

    public final T insert(T data) throws Exception {
        return null;
    }

    @Override
    public T insertPlaceholder(EntityReference ref, Optional<T> sourceData) throws Exception {
        throw new UnsupportedOperationException("Cannot create a placeholder for type " + ref.getType());
    }

}
