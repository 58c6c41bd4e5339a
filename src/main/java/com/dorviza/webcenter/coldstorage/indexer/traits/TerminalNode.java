package com.dorviza.webcenter.coldstorage.indexer.traits;

/**
 * Marker for tables that should never be traversed in the tree.
 */
public interface TerminalNode extends IndexerNode {

}
