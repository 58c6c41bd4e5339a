package com.dorviza.webcenter.graph.saver.memory;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IEntitySaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Base implementation of a IEntitySaver
 * An insert generates a new unique key for the object.
 * @param <T> the type of object that is saved
 */
public abstract class InMemorySaver<T extends BaseObject> implements IEntitySaver<T> {

    @Inject
    protected IMemoryModel datamodel;
    @Inject
    protected Operator operator;

    /**
     * Per-instance counter, so each saver instance builds its keys starting from 1.
     */
    private int keyGenerator = 0;

    @Override
    public Operator getOperator() {
        return this.operator;
    }

    /**
     * Pre-increment: the first call builds an id from 1, the second from 2.
     */
    protected String generateInsertionKey() {
        return IdGenerator.buildId(20, ++keyGenerator);
    }

    /**
     * Copies the values from a source object to a target object.
     * The parameter order is source first, target second.
     *
     * @param source BaseObject
     * @param target BaseObject
     */
    protected abstract void copy(T source, T target);

    /**
     * The updation of the object simply copies all values from the data to the importdata object.
     * If the import data is a placeholder object, the data is returned unchanged.
     *
     * @param data       The object to import
     * @param importdata The existing import data
     * @return the updated object
     */
    @Override
    public T update(T data, ImportData<T> importdata) throws Exception {
        // A placeholder is returned as given, and nothing is copied into the stored object.
        if (importdata.isPlaceHolder())
            return data;

        // The existing object is updated in place and returned instead of data, so references
        // already held to it see the new values.
        copy(data, importdata.getData());

        return importdata.getData();
    }

    @Override
    public T insert(T data) throws Exception {
        final String id = generateInsertionKey();
        // The id is assigned before the object reaches the model.
        data.setObjectID(id);
        datamodel.addObject(data);
        return data;
    }

    @Override
    public T insertPlaceholder(EntityReference entityReference, Optional<T> data) throws Exception {
        // Requires a present value; an empty Optional throws NoSuchElementException here.
        return insert(data.get());
    }
}
