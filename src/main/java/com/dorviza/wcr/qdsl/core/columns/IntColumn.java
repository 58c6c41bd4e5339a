/*
 * Wraps an Integer numeric path under a parent relational path with equality, comparisons,
 * sorting, addition, subtraction, summing and null checks. Equality rewrites a null argument into
 * a null test, while the comparison methods hand their argument to QueryDSL as given. Sorting
 * keeps nulls at the low end in both directions.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.IntColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.IAddSubtract;
import com.dorviza.wcr.qdsl.core.interfaces.ICompareOperator;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.IEqualFilter;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.interfaces.ISortable;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class IntColumn implements ICreateBinding<Integer>, IEqualFilter<Integer>, ICompareOperator<Integer>,
        ISortable<Integer>, IAddSubtract<Integer>, INullFilter, IColumn<Integer, IntColumnMetadata> {

    private final NumberPath<Integer> path;
    private final IntColumnMetadata metadata;

    public IntColumn(WRelationalPath<?> parent, String property) {
        this(parent, IntColumnMetadata.builder(property).build());
    }

    public IntColumn(WRelationalPath<?> parent, IntColumnMetadata metadata) {
        this.path = Expressions.numberPath(Integer.class, parent, metadata.columnName());
        this.metadata = metadata;
    }

    @Override
    public IntColumnMetadata getMetadata() {
        return metadata;
    }

    @Override
    public <S> FieldDefinition<S, Integer> createField(Function<S, Integer> getter, BiConsumer<S, Integer> setter, String name) {
        return new FieldDefinition<>(Integer.class, name, getter, setter);
    }

    @Override
    public Path<Integer> getPath() {
        return path;
    }

    @Override
    public BooleanExpression eq(Integer right) {
        // eq(null) becomes IS NULL, and eq(5) becomes column = 5.
        return right == null ? path.isNull() : path.eq(right);
    }

    @Override
    public BooleanExpression ne(Integer right) {
        // ne(null) becomes IS NOT NULL, and ne(5) becomes column <> 5, which leaves out rows whose
        // column is null.
        return right == null ? path.isNotNull() : path.ne(right);
    }

    public NumberExpression<Integer> sum() {
        // Returns the SQL SUM aggregate over this column, for use in select or having clauses
        // together with grouping.
        return path.sum();
    }

    @Override
    public OrderSpecifier<Integer> asc() {
        // Ascending order puts nulls first and descending order puts them last, so nulls sort
        // below every number whatever the database default is.
        return path.asc().nullsFirst();
    }

    @Override
    public OrderSpecifier<Integer> desc() {
        return path.desc().nullsLast();
    }

    @Override
    public BooleanExpression gt(Integer right) {
        // Unlike eq and ne, gt, gte, lt and lte do not rewrite a null argument into a null test;
        // it goes to the QueryDSL path method as given.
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

    @Override
    public NumberExpression<Integer> add(Integer right) {
        // Builds column + right and column - right as SQL expressions, so the arithmetic runs in
        // the database when the query executes, not in Java.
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
