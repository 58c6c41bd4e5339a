/*
 * Wraps a Double numeric path under a parent relational path with its metadata. It offers equality
 * and null filters plus a field binding that carries Double values unchanged.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.DoubleColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.IEqualFilter;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class DoubleColumn implements ICreateBinding<Double>, IEqualFilter<Double>, INullFilter,
        IColumn<Double, DoubleColumnMetadata> {

    private final NumberPath<Double> path;
    private final DoubleColumnMetadata metadata;

    public DoubleColumn(WRelationalPath<?> parent, String property) {
        this(parent, DoubleColumnMetadata.builder(property).build());
    }

    public DoubleColumn(WRelationalPath<?> parent, DoubleColumnMetadata metadata) {
        // The path is named by metadata.columnName(), so the metadata, not the property argument
        // directly, sets the SQL identifier.
        this.path = Expressions.numberPath(Double.class, parent, metadata.columnName());
        this.metadata = metadata;
    }

    @Override
    public DoubleColumnMetadata getMetadata() {
        return metadata;
    }

    @Override
    public <S> FieldDefinition<S, Double> createField(Function<S, Double> getter, BiConsumer<S, Double> setter, String name) {
        return new FieldDefinition<>(Double.class, name, getter, setter);
    }

    @Override
    public Path<Double> getPath() {
        return path;
    }

    @Override
    public BooleanExpression eq(Double right) {
        // A null argument maps to an IS NULL test. Any other value is compared with exact
        // equality, for example column = 2.5.
        return right == null ? path.isNull() : path.eq(right);
    }

    @Override
    public BooleanExpression ne(Double right) {
        // A null argument maps to IS NOT NULL. A non-null value gives column <> value, which SQL
        // does not satisfy for rows where the column is null.
        return right == null ? path.isNotNull() : path.ne(right);
    }

    @Override
    public BooleanExpression isNotNull() {
        return path.isNotNull();
    }

    @Override
    public BooleanExpression isNull() {
        return path.isNull();
    }

}
