/*
 * Models a string identifier column under a parent relational path. Literal IDs given to eq, ne,
 * in and notIn are checked with ValidationUtils.isIDFormat and rejected with
 * IllegalArgumentException before any expression is built. Column-to-column comparisons,
 * subqueries, range comparisons and appends use their arguments without that check. In eq and ne,
 * values that ValidationUtils.checkForValue rejects become null tests.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.ObjectIDColumnMetadata;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.ICompareOperator;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.IEqualFilter;
import com.dorviza.wcr.qdsl.core.interfaces.IInFilter;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.dorviza.wcr.qdsl.core.interfaces.ISortable;
import com.dorviza.wcr.qdsl.core.utils.ValidationUtils;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.core.types.dsl.StringPath;

import jakarta.annotation.Nullable;

import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class ObjectIDColumn implements ICreateBinding<String>, IEqualFilter<String>, INullFilter,
        ISortable<String>, ICompareOperator<String>, IInFilter<String>, IColumn<String, ObjectIDColumnMetadata> {

    private final StringPath path;
    private final ObjectIDColumnMetadata metadata;

    public ObjectIDColumn(WRelationalPath<?> parent, String property) {
        this(parent, ObjectIDColumnMetadata.builder(property).build());
    }

    public ObjectIDColumn(WRelationalPath<?> parent, ObjectIDColumnMetadata metadata) {
        this.path = Expressions.stringPath(parent, metadata.columnName());
        this.metadata = metadata;
    }

    @Override
    public ObjectIDColumnMetadata getMetadata() {
        return metadata;
    }

    @Override
    public <S> FieldDefinition<S, String> createField(Function<S, String> getter, BiConsumer<S, String> setter, String name) {
        return new FieldDefinition<>(String.class, name, getter, setter);
    }

    @Override
    public Path<String> getPath() {
        return path;
    }

    /**
     * max and min aggregate over the string values, so the result follows the database's string
     * ordering.
     */
    public StringExpression max() {
        return path.max();
    }

    public StringExpression min() {
        return path.min();
    }

    /**
     * Appends another string path to this column, giving a concatenation expression. The parameter
     * shadows the field, which is why the field is reached through this.path.
     */
    public StringExpression add(IPathProvider<String> path) {
        return this.path.append(path.getPath());
    }

    public StringExpression add(String right) {
        return path.append(right);
    }

    @Override
    public BooleanExpression eq(@Nullable String right) {
        // When checkForValue rejects the argument, the filter becomes IS NULL and no format check
        // runs.
        if (!ValidationUtils.checkForValue(right)) {
            return path.isNull();
        }
        // Only values that pass checkForValue reach this check, and an ill-formed ID throws
        // IllegalArgumentException naming the value.
        throwIfIDInvalid(right);
        return path.eq(right);
    }

    @Override
    public BooleanExpression ne(String right) {
        // Mirrors eq: a missing value becomes IS NOT NULL, and a present value must be a valid ID
        // before column <> value is built.
        if (!ValidationUtils.checkForValue(right)) {
            return path.isNotNull();
        }
        throwIfIDInvalid(right);
        return path.ne(right);
    }

    /**
     * Compares two ID columns directly inside SQL. No format check applies, because no literal is
     * involved.
     */
    public BooleanExpression eq(ObjectIDColumn right) {
        return path.eq(right.getPath());
    }

    public BooleanExpression ne(ObjectIDColumn path) {
        return this.path.ne(path.getPath());
    }

    /**
     * Column-to-column less-than compares the strings by the database's ordering.
     */
    public BooleanExpression lt(ObjectIDColumn path) {
        return this.path.lt(path.getPath());
    }

    private void throwIfIDInvalid(String id) {
        if (!ValidationUtils.isIDFormat(id)) {
            throw new IllegalArgumentException("%s is not a valid ID".formatted(id));
        }
    }

    @Override
    public BooleanExpression isNotNull() {
        return path.isNotNull();
    }

    @Override
    public BooleanExpression isNull() {
        return path.isNull();
    }

    @Override
    public OrderSpecifier<String> asc() {
        // Nulls come first in ascending order and last in descending order, the same rule the
        // numeric columns follow.
        return path.asc().nullsFirst();
    }

    @Override
    public OrderSpecifier<String> desc() {
        return path.desc().nullsLast();
    }

    @Override
    public BooleanExpression gte(String right) {
        // The range comparisons take literal strings without the ID format check that eq and ne
        // apply.
        return path.goe(right);
    }

    @Override
    public BooleanExpression gt(String right) {
        return path.gt(right);
    }

    @Override
    public BooleanExpression lte(String right) {
        return path.loe(right);
    }

    @Override
    public BooleanExpression lt(String right) {
        return path.lt(right);
    }

    @Override
    public BooleanExpression in(Collection<String> right) {
        // Every element must be a valid ID, or the call throws before the IN expression is built.
        // A null collection fails at right.stream() with NullPointerException.
        right.stream().forEach(this::throwIfIDInvalid);
        return path.in(right);
    }

    @Override
    public BooleanExpression notIn(Collection<String> right) {
        // Uses the same validation as in: one ill-formed element rejects the whole collection.
        right.stream().forEach(this::throwIfIDInvalid);
        return path.notIn(right);
    }

    /**
     * The subquery overloads skip validation, because the values come from the subquery when the
     * query executes.
     */
    public BooleanExpression notIn(SubQueryExpression<String> right) {
        return path.notIn(right);
    }

    public BooleanExpression in(SubQueryExpression<String> right) {
        return path.in(right);
    }

}
