package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.ILocationLoader;
import com.dorviza.webcenter.graph.saver.ILocationSaver;

/**
 * Loads Location objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryLocationLoader extends InMemorySaver<Location> implements ILocationLoader, ILocationSaver {
    @Override
    protected EntityType getType() {
        return EntityType.LOCATION;
    }

    @Override
    protected void copy(Location source, Location target) {
        target.copy(source);
    }
}
