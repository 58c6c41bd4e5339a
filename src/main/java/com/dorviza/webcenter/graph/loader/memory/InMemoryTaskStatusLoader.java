package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.ITaskStatusLoader;
import com.dorviza.webcenter.graph.saver.ITaskStatusSaver;

/**
 * Loads WcStatus objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryTaskStatusLoader extends InMemorySaver<WcStatus> implements ITaskStatusLoader, ITaskStatusSaver {
    @Override
    protected EntityType getType() {
        return EntityType.TASK_STATUS;
    }

    @Override
    protected void copy(WcStatus source, WcStatus target) {
        target.copy(source);
    }
}
