/*
 * Integer column wrapper. Alongside null-aware equality, it offers ordering with fixed null
 * placement, range comparisons, arithmetic expressions and a SUM aggregate.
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

public final class IntColumn implements ICreateBinding<Integer>, IEqualFilter<Integer>, ICompareOperator<Integer>, ISortable<Integer>, IAddSubtract<Integer>, INullFilter {

    private final NumberPath<Integer> path;

    public IntColumn(Path<?> parent, String property) {
        this.path = Expressions.numberPath(Integer.class, parent, property);
    }

    @Override
    public <S> FieldDefinition<S, Integer> createField(Function<S, Integer> getter, BiConsumer<S, Integer> setter, String name) {
        return new FieldDefinition<>(Integer.class, name, getter, setter);
    }

    @Override
    public Path<Integer> getPath() {
        return path;
    }

    /**
     * A null argument becomes IS NULL rather than an equality with null.
     */
    @Override
    public BooleanExpression eq(Integer right) {
        return right == null ? path.isNull() : path.eq(right);
    }

    /**
     * A null argument becomes IS NOT NULL rather than an inequality with null.
     */
    @Override
    public BooleanExpression ne(Integer right) {
        return right == null ? path.isNotNull() : path.ne(right);
    }

    /**
     * SQL SUM over the column, computed by the database, not in Java.
     */
    public NumberExpression<Integer> sum() {
        return path.sum();
    }

    /**
     * Nulls come first ascending and last descending, so in both directions null sorts as the
     * smallest value.
     */
    @Override
    public OrderSpecifier<Integer> asc() {
        return path.asc().nullsFirst();
    }

    @Override
    public OrderSpecifier<Integer> desc() {
        return path.desc().nullsLast();
    }

    /**
     * Unlike eq, the range comparisons do not turn a null argument into a null test; it goes to
     * the path as given.
     */
    @Override
    public BooleanExpression gt(Integer right) {
        return path.gt(right);
    }

    @Override
    public BooleanExpression gte(Integer right) {
        return path.goe(right);
    }

    @Override
    public BooleanExpression lt(Integer right) {
        return path.lt(right);
    }

    @Override
    public BooleanExpression lte(Integer right) {
        return path.loe(right);
    }

    /**
     * Builds an SQL expression such as column + 5; the arithmetic runs in the database.
     */
    @Override
    public NumberExpression<Integer> add(Integer right) {
        return path.add(right);
    }

    @Override
    public NumberExpression<Integer> subtract(Integer right) {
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
}
