/*
 * Callbacks through which a table indexer reports the outcome for one linked entry: index it,
 * reject it with a message, ignore it or mark it unsupported. Each call gets the indexer, the
 * entry and the shared index state, and returns a boolean.
 */
package com.dorviza.webcenter.coldstorage.indexer.actions;

import com.dorviza.webcenter.coldstorage.indexer.ATableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.LinkEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public interface ITableActionHandler {

    boolean index(ATableIndexer<?> indexer, LinkEntry entry, IndexState state);
    boolean reject(ATableIndexer<?> indexer, LinkEntry entry, IndexState state, String message);
    boolean ignore(ATableIndexer<?> indexer, LinkEntry entry, IndexState state);
    boolean unsupported(ATableIndexer<?> indexer, LinkEntry entry, IndexState state);
}
