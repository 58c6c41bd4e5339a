/*
 * Base for table access objects: holds the table these objects are stored in and the injected
 * WCRQuery, and exposes both through ITableBase. Subclasses supply the field-to-column mapping in
 * tableDefinition.
 */
package com.dorviza.webcenter.core;

import com.dorviza.webcenter.core.trait.ITableBase;
import com.dorviza.webcenter.util.WCRQuery;
import com.querydsl.sql.RelationalPath;

import jakarta.inject.Inject;

public abstract class AObjectDB<WCROBJECT,WCRTABLE extends RelationalPath<?>> implements ITableBase {
    private final WCRTABLE table;

    @Inject
    protected WCRQuery wcrQuery;

    protected AObjectDB(WCRTABLE table) {
        this.table = table;
    }

    protected abstract MappingDefinition<WCROBJECT> tableDefinition();

    @Override
    public WCRTABLE table() { return table;}

    @Override
    public WCRQuery query() {
        return wcrQuery;
    }
}
