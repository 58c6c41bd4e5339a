/*
 * Builds the attribute-value select starting from a parent table: the category map table is joined
 * on its category column equal to the parent's foreign key, and the value table is joined on the
 * map's attribute column equal to the value's attribute ID plus any extra pairs the loader
 * supplies. Optional filters drop deleted rows and rows with no value, results are ordered by the
 * map's display order, and ID criteria go to a column chosen through the category map.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class AttributeValueBasicAttributeLoaderByCategory<T extends BaseAttrValue> implements AttributeValueBasicAttributeLoader<T> {

    private final AttributeValueLoader<T> loader;
    private final Table<T> parentTable;
    private final Table<T> valueTable;
    /**
     * When true, parent and map rows must have Deleted false, and value rows must have Deleted
     * false or null.
     */
    private final boolean applyDeletedFlag;
    /**
     * When false, rows whose value ID is null, meaning no value row matched, are filtered out.
     */
    private final boolean includeEmptyAttributes;

    public AttributeValueBasicAttributeLoaderByCategory(AttributeValueLoader<T> loader, Table<T> parentTable, Table<T> valueTable,
                                                        boolean applyDeletedFlag, boolean includeEmptyAttributes) {
        this.loader = loader;
        this.parentTable = parentTable;
        this.valueTable = valueTable;
        this.applyDeletedFlag = applyDeletedFlag;
        this.includeEmptyAttributes = includeEmptyAttributes;
    }

    @Override
    public SqlSelectFormatter setupBasicAttributeValueQuery(AppContext ctx) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from ctx and is cleared, so criteria from getCriteria must be added
        // after this call or they are lost.
        formatter.clear();
        String parent = parentTable.tableName();
        String map = loader.categoryMapTable();
        String value = valueTable.tableName();
        parentTable.addResultFields(formatter);
        // safe_attr_id is read from the map row rather than the value row, so it does not depend
        // on a value row having matched.
        formatter.addResultField(map + "." + loader.categoryMapAttributeColumn(), "safe_attr_id");
        formatter.addResultField(value + ".*");
        formatter.setView(parent);
        formatter.addJoin(map, map, map + "." + loader.categoryMapCategoryColumn(),
                parent + "." + parentTable.fkColumn(), (short) 0);
        List<Pair<String, String>> joinFields = new ArrayList<>();
        joinFields.add(new Pair<>(map + "." + loader.categoryMapAttributeColumn(), value + "." + loader.attributeIDColumn()));
        // Loader-supplied pairs go into the same join as the attribute pair, so every pair must
        // match for a value row to join.
        joinFields.addAll(loader.getJoinCriteria(parentTable, valueTable));
        formatter.addJoin(value, value, (short) 1, joinFields);
        
        if (applyDeletedFlag) {
            formatter.addBooleanWhereField(false, parent + "." + "Deleted");
            formatter.addBooleanWhereField(false, map + "." + "Deleted");
            // value row is either not deleted or has no deleted flag at all
            formatter.addGroupingWhereField((short) 1, 1);
            formatter.addBooleanWhereField(false, value + "." + "Deleted", 2, (short) 0);
            formatter.addIsNullWhereField(value + "." + "Deleted");
            formatter.addGroupingWhereField((short) 2, 1);
        }
        
        if (!includeEmptyAttributes) {
            formatter.addIsNotNullWhereField(value + "." + "ID");
        }

        formatter.addOrderByField(map + "." + loader.categoryMapDisplayOrderColumn());
        return formatter;
    }

    @Override
    public void loadSpecificFields(T result, ResultSet rs) throws SQLException {
        // Extra fields are read through the parent table here, whereas the by-value loader reads
        // them through the value table.
        parentTable.applyExtraField(result, rs);
    }

    @Override
    public AttributeValueLoaderCriteria getCriteria(SqlSelectFormatter formatter) {
        // Both criteria methods write into the formatter passed in, which should be the one
        // returned by setupBasicAttributeValueQuery.
        return new AttributeValueLoaderCriteria() {

            @Override
            public void addIDWhereField(String id, AttributeValueLoaderCriteriaColumn column) {
                formatter.addIdWhereField(id, column.usingCategoryColumn(parentTable.tableName(), loader.categoryMapTable()));
            }

            @Override
            public void addIDSetWhereFieldImpl(Collection<String> ids, AttributeValueLoaderCriteriaColumn column) {
                formatter.addIdSetWhereField(ids, column.usingCategoryColumn(parentTable.tableName(), loader.categoryMapTable()));
            }
        };
    }

   /**
    * Signature matching loader.getJoinCriteria, which supplies the extra value-join pairs used in
    * the query above.
    */
   interface ParentAndValueJoiner {
        List<Pair<String, String>> getJoinCriteria(Table<?> parentTable, Table<?> valueTable);
    }
}
