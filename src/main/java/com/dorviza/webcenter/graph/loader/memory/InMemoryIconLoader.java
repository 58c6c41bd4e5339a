package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IIconLoader;
import com.dorviza.webcenter.graph.saver.IIconSaver;

/**
 * Loads Icon objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryIconLoader extends InMemorySaver<Icon> implements IIconLoader, IIconSaver {
    @Override
    protected EntityType getType() {
        return EntityType.ICON;
    }

    @Override
    protected void copy(Icon source, Icon target) {
        target.copy(source);
    }
}
