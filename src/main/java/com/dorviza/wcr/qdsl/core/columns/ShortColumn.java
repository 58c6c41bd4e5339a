/*
 * Wraps a Short numeric path under a parent relational path with equality, comparison, sorting,
 * arithmetic and null filters. Besides the Short overloads, the int overloads of add, eq and lt
 * narrow their argument through safeConvert, which throws instead of letting the cast wrap around.
 * The column overloads compare two short columns inside the query.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.ShortColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.IAddSubtract;
import com.dorviza.wcr.qdsl.core.interfaces.ICompareOperator;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.IEqualFilter;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.interfaces.ISortable;
import com.dorviza.wcr.qdsl.core.templates.ExtendedOps;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.NumberOperation;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class ShortColumn implements ICreateBinding<Short>, IEqualFilter<Short>, ICompareOperator<Short>,
        ISortable<Short>, IAddSubtract<Short>, INullFilter, IColumn<Short, ShortColumnMetadata> {

    private final NumberPath<Short> path;
    private final ShortColumnMetadata metadata;

    public ShortColumn(WRelationalPath<?> parent, String property) {
        this(parent, ShortColumnMetadata.builder(property).build());
    }

    public ShortColumn(WRelationalPath<?> parent, ShortColumnMetadata metadata) {
        this.path = Expressions.numberPath(Short.class, parent, metadata.columnName());
        this.metadata = metadata;
    }

    @Override
    public ShortColumnMetadata getMetadata() {
        return metadata;
    }

    @Override
    public <S> FieldDefinition<S, Short> createField(Function<S, Short> getter, BiConsumer<S, Short> setter, String name) {
        // Short.class is both the field type and the path type, so no value mapping is applied.
        return new FieldDefinition<>(Short.class, name, getter, setter);
    }

    @Override
    public Path<Short> getPath() {
        return path;
    }

    /**
     * Narrows the int first, so add(40000) throws IllegalArgumentException instead of wrapping to
     * -25536.
     */
    public NumberExpression<Short> add(int value) {
        return path.add(safeConvert(value));
    }

    @Override
    public BooleanExpression eq(Short right) {
        // eq(null) becomes IS NULL, and any other value compares with column = value.
        return right == null ? path.isNull() : path.eq(right);
    }

    @Override
    public BooleanExpression ne(Short right) {
        // ne(null) becomes IS NOT NULL, and a value gives column <> value, which in SQL leaves out
        // rows holding null.
        return right == null ? path.isNotNull() : path.ne(right);
    }

    @Override
    public OrderSpecifier<Short> asc() {
        // Nulls come first ascending and last descending, which keeps them at the low end either
        // way.
        return path.asc().nullsFirst();
    }

    @Override
    public OrderSpecifier<Short> desc() {
        return path.desc().nullsLast();
    }

    @Override
    public BooleanExpression gt(Short right) {
        // The Short comparison overloads pass their argument through unchanged, null included,
        // with no rewrite into IS NULL.
        return path.gt(right);
    }

    @Override
    public BooleanExpression gte(Short right) {
        return path.goe(right);
    }

    @Override
    public BooleanExpression lt(Short right) {
        return path.lt(right);
    }

    @Override
    public BooleanExpression lte(Short right) {
        return path.loe(right);
    }

    @Override
    public NumberExpression<Short> add(Short right) {
        return path.add(right);
    }

    @Override
    public NumberExpression<Short> subtract(Short right) {
        return path.subtract(right);
    }

    @Override
    public BooleanExpression isNotNull() {
        return path.isNotNull();
    }

    @Override
    public BooleanExpression isNull() {
        return path.isNull();
    }

    /**
     * For an int literal such as eq(3) this overload is chosen, and it narrows the value through
     * safeConvert before comparing.
     */
    public BooleanExpression eq(int value) {
        return path.eq(safeConvert(value));
    }

    public BooleanExpression lt(int value) {
        return path.lt(safeConvert(value));
    }

    /**
     * Accepts -32768 through 32767 inclusive, so 32767 returns (short) 32767 while 32768 throws
     * IllegalArgumentException with the value in its message.
     */
    private short safeConvert(int value) {
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IllegalArgumentException("%s value is out of short range".formatted(value));
        }
        return (short) value;
    }

    /**
     * Compares two short columns inside SQL, one row value against another, with no value from
     * Java.
     */
    public BooleanExpression eq(ShortColumn column) {
        return path.eq(column.getPath());
    }

    public BooleanExpression lt(ShortColumn right) {
        return path.lt(right.getPath());
    }

    public BooleanExpression gte(ShortColumn right) {
        return path.goe(right.getPath());
    }

    @Deprecated
    public NumberOperation<Short> bitAnd(int right) {
        // Builds a BIT_AND operation from ExtendedOps with the int argument as a constant, without
        // the short range check. How it is rendered depends on the active SQL templates.
        return Expressions.numberOperation(Short.class, ExtendedOps.BIT_AND, path, Expressions.constant(right));
    }

}
