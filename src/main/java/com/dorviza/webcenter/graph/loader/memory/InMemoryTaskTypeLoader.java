/*
 * Serves task types to the in-memory import: ID and key lookups read the model under TASK_TYPE,
 * and an update copies incoming data onto the task type already held.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.graph.saver.ITaskTypeSaver;

import java.util.Optional;

/**
 * Loads WcTaskType objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryTaskTypeLoader extends InMemorySaver<WcTaskType> implements ITaskTypeLoader, ITaskTypeSaver {
    @Override
    protected EntityType getType() {
        return EntityType.TASK_TYPE;
    }

    /**
     * Same model lookup as the inherited loadId, offered under the name the task type loader
     * interface asks for.
     */
    @Override
    public Optional<WcTaskType> loadByID(String id) {
        return datamodel.getByID(getType(), id);
    }

    /**
     * Key counterpart of loadByID; it matches what the inherited loadKey returns.
     */
    @Override
    public Optional<WcTaskType> loadByKey(String key) {
        return datamodel.getByKey(getType(), key);
    }

    @Override
    protected void copy(WcTaskType source, WcTaskType target) {
        target.copy(source);
    }
}
