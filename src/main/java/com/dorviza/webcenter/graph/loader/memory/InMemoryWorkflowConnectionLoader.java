/*
 * Serves workflow connections, held as PushThroughconfig objects, to the in-memory import: ID and
 * key lookups read the model under WORKFLOW_CONNECTION through the InMemorySaver base, and updates
 * go through copy.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IWorkflowConnectionLoader;
import com.dorviza.webcenter.graph.saver.IWorkflowConnectionSaver;

/**
 * Loads PushThroughconfig objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryWorkflowConnectionLoader extends InMemorySaver<PushThroughconfig> implements IWorkflowConnectionLoader, IWorkflowConnectionSaver {
    @Override
    protected EntityType getType() {
        return EntityType.WORKFLOW_CONNECTION;
    }

    @Override
    protected void copy(PushThroughconfig source, PushThroughconfig target) {
        // Writes source's state into target through the entity's own copy, leaving target the
        // object the model holds.
        target.copy(source);
    }
}
