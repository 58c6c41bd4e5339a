/*
 * Lets QueryDSL read rows of one table into QRecord objects and write QRecords back as
 * column-to-value maps. getArgs exposes the table's column paths, and newInstance rebuilds a
 * record from projected values by position. createMap produces the path-to-value map used for
 * writes, and getKey derives a record's key through KeyUtils.
 */
package com.dorviza.webcenter.coldstorage.qdsl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.webcenter.coldstorage.indexer.KeyUtils;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.FactoryExpressionBase;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Visitor;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.Mapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A mapper between {@link QRecord}s and the column {@link com.querydsl.core.types.Path}s of a table.
 * @param <T> the table type
 */
public class QRecordMapper<T extends QTable<T>> extends FactoryExpressionBase<QRecord> implements Mapper<QRecord> {

    private static final long serialVersionUID = 1L;
    private final T table;
    private final TableSpecification definition;

    public static <T extends QTable<T>> QRecordMapper<T> of(T table, TableSpecification definition) {
        return new QRecordMapper<>(table, definition);
    }

    private QRecordMapper(T table, TableSpecification definition) {
        super(QRecord.class);
        this.table = table;
        this.definition = definition;
    }

    public T getTable() {
        return table;
    }

    public TableSpecification getDefinition() {
        return definition;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Expression<?>> getArgs() {
        // The order of tableColumns here fixes the positions that newInstance relies on.
        return (List) table.tableColumns().stream()
                .map(IPathProvider::getPath)
                .toList();
    }

    @Nullable
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public QRecord newInstance(Object... args) {
        // Value i is stored under column i of tableColumns, so args must follow the getArgs order.
        // With three columns, args (a, b, c) go to the first, second and third column.
        QRecord result = new QRecord();
        for (int i = 0; i < args.length; i++) {
            result.set(table.tableColumns().get(i), args[i]);
        }
        return result;
    }

    @Override
    public <R, C> R accept(Visitor<R, C> v, @Nullable C context) {
        return v.visit(this, context);
    }

    @Override
    public Map<Path<?>, Object> createMap(RelationalPath<?> path, QRecord object) {
        // Every column gets an entry, with null where the record holds no value; the path argument
        // is not used.
        Map<Path<?>, Object> map = new HashMap<>();

        for (IColumn<?,?> col : table.tableColumns()) {
            map.put(col.getPath(), object.get(col));
        }
        return map;
    }

    public String getKey(QRecord data) {
        return KeyUtils.writeKey(table, data);
    }
}
