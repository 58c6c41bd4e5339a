/*
 * Serves AttributeUnit lookups by id and key from the in-memory model through the inherited
 * InMemoryLoader.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IAttributeUnitLoader;

/**
 * Loads AttributeUnit objects from the in-memory model.
 */
public class InMemoryAttributeUnitLoader extends InMemoryLoader<AttributeUnit> implements IAttributeUnitLoader {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.ATTRIBUTE_UNIT;
    }
}
