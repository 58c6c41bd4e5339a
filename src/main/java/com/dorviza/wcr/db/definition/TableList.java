/*
 * A NameCache of QTable instances keyed by table name, extended with two maps that link each
 * TableSpecification to its table name and back. Entries must go through add(spec, table) so that
 * the cache and both maps stay in step.
 */
package com.dorviza.wcr.db.definition;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.functional.NameCache;
import com.dorviza.wcr.qdsl.core.tables.QTable;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class TableList extends NameCache<QTable<?>> {

    Map<TableSpecification, String> definitions = new HashMap<>();
    /**
     * This map is case-insensitive, so a name in any letter case finds the same specification.
     */
    private Map<String, TableSpecification> reversedefinitions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public TableList() {
        super(x -> x.getTableName());
    }

    public Optional<TableSpecification> getTableSpecification(String table) {
        return Optional.ofNullable(reversedefinitions.get(table));
    }

    protected void add(TableSpecification spec, QTable<?> def) {
        super.add(def);
        definitions.put(spec, def.getTableName());
        reversedefinitions.put(def.getTableName(), spec);
    }

    public Optional<QTable<?>> find(TableSpecification spec) {
        String id = definitions.get(spec);
        // A specification that was never added yields empty rather than reaching the name lookup.
        if (id == null) {
            return Optional.empty();
        }
        return find(id);
    }
}
