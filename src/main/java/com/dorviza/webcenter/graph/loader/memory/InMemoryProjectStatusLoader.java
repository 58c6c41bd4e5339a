/*
 * Ties project statuses to the in-memory import: ID and key lookups come from the InMemorySaver
 * base under PROJECT_STATUS, and an update copies incoming data onto the status the model already
 * holds.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IProjectStatusLoader;
import com.dorviza.webcenter.graph.saver.IProjectStatusSaver;

/**
 * Loads CustomProjectStatus objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryProjectStatusLoader extends InMemorySaver<CustomProjectStatus> implements IProjectStatusLoader, IProjectStatusSaver {
    @Override
    protected EntityType getType() {
        return EntityType.PROJECT_STATUS;
    }

    @Override
    protected void copy(CustomProjectStatus source, CustomProjectStatus target) {
        // Mutates target in place, so the model keeps the same status object after an update.
        target.copy(source);
    }
}
