/*
 * The three ways a table can be handled while indexing.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

public enum IndexAction {
    INDEX,
    VISIT,
    IGNORE
}
