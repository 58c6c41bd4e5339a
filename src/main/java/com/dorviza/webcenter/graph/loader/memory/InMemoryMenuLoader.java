package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IMenuLoader;
import com.dorviza.webcenter.graph.saver.IMenuSaver;

/**
 * Loads Menu objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryMenuLoader extends InMemorySaver<Menu> implements IMenuLoader, IMenuSaver {
    @Override
    protected EntityType getType() {
        return EntityType.MENU;
    }

    @Override
    protected void copy(Menu source, Menu target) {
        target.copy(source);
    }
}
