/*
 * Short column wrapper that mirrors the integer one: null-aware equality, ordering with fixed null
 * placement, range comparisons and arithmetic. It also adds equality against another short column,
 * but has no SUM aggregate.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.IAddSubtract;
import com.dorviza.webcenter.core.interfaces.ICompareOperator;
import com.dorviza.webcenter.core.interfaces.IEqualFilter;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.dorviza.webcenter.core.interfaces.ISortable;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class ShortColumn implements ICreateBinding<Short>, IEqualFilter<Short>, ICompareOperator<Short>, ISortable<Short>, IAddSubtract<Short>, INullFilter {

    private final NumberPath<Short> path;

    public ShortColumn(Path<?> parent, String property) {
        this.path = Expressions.numberPath(Short.class, parent, property);
    }

    @Override
    public <S> FieldDefinition<S, Short> createField(Function<S, Short> getter, BiConsumer<S, Short> setter, String name) {
        // No conversion: the bean's Short is bound as the column value.
        return new FieldDefinition<>(Short.class, name, getter, setter);
    }

    @Override
    public Path<Short> getPath() {
        return path;
    }

    /**
     * A null argument becomes IS NULL, since an SQL equality with null matches no row.
     */
    @Override
    public BooleanExpression eq(Short right) {
        return right == null ? path.isNull() : path.eq(right);
    }

    /**
     * A null argument becomes IS NOT NULL instead of an inequality with null.
     */
    @Override
    public BooleanExpression ne(Short right) {
        return right == null ? path.isNotNull() : path.ne(right);
    }

    /**
     * Nulls come first ascending and last descending, so in both directions null sorts as the
     * smallest value.
     */
    @Override
    public OrderSpecifier<Short> asc() {
        return path.asc().nullsFirst();
    }

    @Override
    public OrderSpecifier<Short> desc() {
        return path.desc().nullsLast();
    }

    /**
     * A null argument here is passed to the path unchanged; only eq and ne turn null into a null
     * test.
     */
    @Override
    public BooleanExpression gt(Short right) {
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

    /**
     * Builds an SQL expression such as column + 1, evaluated by the database.
     */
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
     * Compares two short columns, for instance across joined tables; there is no literal to check.
     */
    public BooleanExpression eq(ShortColumn column) {
        return path.eq(column.getPath());
    }
}
