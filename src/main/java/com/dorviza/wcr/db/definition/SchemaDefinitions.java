/*
 * Holds the schema the application knows about: one QTable instance for each TableSpecification
 * constant, plus the view and procedure specifications keyed by name. A new instance is empty, and
 * loadSchemas must run before any lookup returns results. Table lookups go through TableList. View
 * and procedure names are matched case-insensitively, because their TreeMaps are ordered by
 * String.CASE_INSENSITIVE_ORDER.
 */
package com.dorviza.wcr.db.definition;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.qdsl.core.tables.QTable;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class SchemaDefinitions {
    private final TableList tables = new TableList();


    private Map<String, ViewSpecification> viewByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Map<String, ProcedureSpecification> procedureByName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Create an empty instance
     *
     */
    public SchemaDefinitions() {

    }

    public List<QTable<?>> tables() {
        return tables.values();
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    public boolean hasView(String name) {
        return viewByName.containsKey(name);
    }

    public boolean hasTableOrView(String name) {
        return hasTable(name) || hasView(name);
    }


    /**
     * Returns empty when the specification was never registered, for example before loadSchemas
     * has run.
     */
    public Optional<QTable<?>> findTable(TableSpecification table) {
        return tables.find(table);
    }

    public Optional<QTable<?>> findTable(String table) {
        return tables.find(table);
    }

    public Optional<TableSpecification> getTableSpecification(String table) {
        return tables.getTableSpecification(table);
    }

    public Optional<ViewSpecification> getViewSpecification(String view) {
        return Optional.ofNullable(viewByName.get(view));
    }

    /**
     * Builds each table through its class's no-argument constructor. Any reflection failure stops
     * loading with a RuntimeException. Tables added before the failure stay in place, and no views
     * or procedures are registered.
     */
    public void loadSchemas() throws IOException {
        for (TableSpecification schema : TableSpecification.values()) {
            try {
                // Instantiate the corresponding QTable class
                QTable<?> table = schema.getTableClass()
                        .getDeclaredConstructor()
                        .newInstance();
                tables.add(schema, table);
            } catch (Exception e) {
                throw new RuntimeException("Failed to instantiate QTable for " + schema, e);
            }
        }
        for (ViewSpecification spec : ViewSpecification.values()) {
            // Names that differ only in case land on the same key, so a later constant replaces an
            // earlier one.
            viewByName.put(spec.getViewName(), spec);
        }

        for (ProcedureSpecification spec : ProcedureSpecification.values()) {
            procedureByName.put(spec.getProcedureName(), spec);
        }
    }

    public Optional<ProcedureSpecification> findProcedure(String name) {
        return Optional.ofNullable(procedureByName.get(name));
    }
}
