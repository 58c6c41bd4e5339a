package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.graph.saver.IListSaver;
import com.dorviza.webcenter.src.root.WcList;

/**
 * In-memory loader and saver for lists; an update copies the source onto the existing list.
 */
public class InMemoryListLoader extends InMemorySaver<WcList> implements IListLoader, IListSaver {

    @Override
    protected EntityType getType() {
        return EntityType.LIST;
    }

    @Override
    protected void copy(WcList source, WcList target) {
        target.copy(source);
    }
}
