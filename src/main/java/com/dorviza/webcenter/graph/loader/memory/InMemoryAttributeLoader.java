package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.saver.IAttributeSaver;

/**
 * Loads Attribute objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryAttributeLoader extends InMemorySaver<Attribute> implements IAttributeLoader, IAttributeSaver {
    @Override
    protected EntityType getType() {
        return EntityType.ATTRIBUTE;
    }

    @Override
    protected void copy(Attribute source, Attribute target) {
        target.copy(source);
    }
}
