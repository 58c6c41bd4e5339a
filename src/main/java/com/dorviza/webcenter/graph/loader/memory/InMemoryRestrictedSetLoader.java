package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IRestrictedSetLoader;
import com.dorviza.webcenter.graph.saver.IRestrictedSetSaver;

/**
 * Loads RestrictedSet objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryRestrictedSetLoader extends InMemorySaver<RestrictedSet> implements IRestrictedSetLoader, IRestrictedSetSaver {
    @Override
    protected EntityType getType() {
        return EntityType.RESTRICTED_SET;
    }

    /**
     * A restricted set of the in-memory model already holds its values.
     */
    @Override
    public void loadValues(RestrictedSet data) {
    }

    @Override
    protected void copy(RestrictedSet source, RestrictedSet target) {
        target.copy(source);
    }
}
