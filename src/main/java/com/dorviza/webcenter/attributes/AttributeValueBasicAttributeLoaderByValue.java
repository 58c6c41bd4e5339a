/*
 * Builds the attribute-value select directly over the value table, with no parent or category map
 * join and no ordering. safe_attr_id is the value table's own attribute ID column, the optional
 * deleted filter requires Deleted to be false with no allowance for null, and ID criteria target a
 * column of the value table.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

class AttributeValueBasicAttributeLoaderByValue<T extends BaseAttrValue> implements AttributeValueBasicAttributeLoader<T> {

    private final AttributeValueLoader<T> loader;
    private final Table<T> valueTable;
    private final boolean applyDeletedFlag;

    public AttributeValueBasicAttributeLoaderByValue(AttributeValueLoader<T> loader, Table<T> valueTable, boolean applyDeletedFlag) {
        this.loader = loader;
        this.valueTable = valueTable;
        this.applyDeletedFlag = applyDeletedFlag;
    }

    @Override
    public SqlSelectFormatter setupBasicAttributeValueQuery(AppContext ctx) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // Clearing the context's formatter erases earlier state, so criteria must be added after
        // this call.
        formatter.clear();
        String value = valueTable.tableName();
        formatter.addResultField(value + ".*");
        // Same alias as the by-category query, so the attribute ID sits under one column name in
        // both queries.
        formatter.addResultField(value + "." + loader.attributeIDColumn(), "safe_attr_id");
        formatter.setView(value);
        
        if (applyDeletedFlag) {
            formatter.addBooleanWhereField(false, value + "." + "Deleted");
        }

        return formatter;
    }

    @Override
    public void loadSpecificFields(T result, ResultSet rs) throws SQLException {
        // Extra fields come from the value table itself, since no parent table is part of this
        // query.
        valueTable.applyExtraField(result, rs);
    }

    @Override
    public AttributeValueLoaderCriteria getCriteria(SqlSelectFormatter formatter) {
        return new AttributeValueLoaderCriteria() {
            
            @Override
            public void addIDWhereField(String id, AttributeValueLoaderCriteriaColumn column) {
                formatter.addIdWhereField(id, column.valueColumn(valueTable.tableName()));
            }
            
            @Override
            public void addIDSetWhereFieldImpl(Collection<String> ids, AttributeValueLoaderCriteriaColumn column) {
                formatter.addIdSetWhereField(ids, column.valueColumn(valueTable.tableName()));                
            }
        };
    }
}
