package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IWorkspaceLoader;
import com.dorviza.webcenter.graph.saver.IWorkspaceSaver;

/**
 * Loads Workspace objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryWorkspaceLoader extends InMemorySaver<Workspace> implements IWorkspaceLoader, IWorkspaceSaver {
    @Override
    protected EntityType getType() {
        return EntityType.WORKSPACE;
    }

    @Override
    protected void copy(Workspace source, Workspace target) {
        target.copy(source);
    }
}
