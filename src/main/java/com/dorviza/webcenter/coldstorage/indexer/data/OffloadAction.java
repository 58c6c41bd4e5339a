/*
 * The three actions for a node: none, copy or move.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

public enum OffloadAction {
    NONE,
    COPY,
    MOVE
}
