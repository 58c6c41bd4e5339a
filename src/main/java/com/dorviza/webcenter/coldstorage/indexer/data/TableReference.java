/*
 * Identifies one row by its table and key string. Rows sort by table and then by key, and
 * qualifiedName gives table name, colon, key.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

import com.dorviza.wcr.db.definition.enums.TableSpecification;

public record TableReference(TableSpecification table, String key) implements Comparable<TableReference> {

    @Override
    public int compareTo(TableReference o) {
        int diff = table().compareTo(o.table());
        if (diff != 0) {
            return diff;
        }
        return key().compareTo(o.key());
    }

    public String qualifiedName() {
        return table.name() + ":" + key();
    }
}
