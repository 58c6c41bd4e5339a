/*
 * Builds key matching for tables whose key spans several columns. `KeyUtils` splits the key string
 * into column/value pairs, and each pair becomes one predicate joined with "and".
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.List;

public abstract class AMultiKeyTableIndexer<T extends QTable<T>> extends ATableIndexer<T> {

    protected AMultiKeyTableIndexer(T table, TableSpecification definition) {
        super(table, definition);
    }

    @Override
    public BooleanExpression matchKey(String key) {
        // A key that yields no column/value pairs is refused, so it never turns into a query
        // without a where condition.
        List<KeyUtils.KeyValue> fields = KeyUtils.parseKey(table(), key);
        if (fields.isEmpty())
            throw new UnsupportedOperationException("No key columns matched");
        BooleanExpression result = null;
        for (KeyUtils.KeyValue field : fields) {
            var p = KeyUtils.matchKey(field);
            // The first pair seeds the result and later pairs are joined with "and". For pairs a=1
            // and b=2 the result is (a=1) and (b=2).
            result = result == null ? p : result.and(p);
        }
        return result;
    }

}
