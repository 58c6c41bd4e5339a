/*
 * String ID column wrapper. Equality and collection filters check each argument with
 * IdGenerator.isIDFormat and throw a WebCenterRemoteException with the invalid-parameter tag on a
 * malformed ID. eq and ne turn arguments that StringUtils.checkForValue rejects into null tests.
 * It also supports column-to-column equality, subquery membership, ordering, range comparisons and
 * MAX.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.ICompareOperator;
import com.dorviza.webcenter.core.interfaces.IEqualFilter;
import com.dorviza.webcenter.core.interfaces.IInFilter;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.dorviza.webcenter.core.interfaces.ISortable;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.core.types.dsl.StringPath;

import jakarta.annotation.Nullable;

import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class ObjectIDColumn implements ICreateBinding<String>, IEqualFilter<String>, INullFilter, ISortable<String>, ICompareOperator<String>, IInFilter<String> {

    private final StringPath path;

    public ObjectIDColumn(Path<?> parent, String property) {
        this.path = Expressions.stringPath(parent, property);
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
     * SQL MAX over the IDs, compared as strings.
     */
    public StringExpression max() {
        return path.max();
    }

    /**
     * An argument that StringUtils.checkForValue rejects yields IS NULL; any other argument must
     * pass the ID format check, or this throws before an expression is built.
     */
    @Override
    public BooleanExpression eq(@Nullable String right) {
        if (!StringUtils.checkForValue(right)) {
            return path.isNull();
        } else {
            throwIfIDInvalid(right);
            return path.eq(right);
        }
    }

    /**
     * Follows the same rule as eq: a rejected argument gives IS NOT NULL, and any other argument
     * is format-checked first.
     */
    @Override
    public BooleanExpression ne(String right) {
        if (!StringUtils.checkForValue(right)) {
            return path.isNotNull();
        } else {
            throwIfIDInvalid(right);
            return path.ne(right);
        }
    }

    /**
     * Compares two ID columns, for instance for a join; there is no literal, so no format check.
     */
    public BooleanExpression eq(ObjectIDColumn right) {
        return path.eq(right.getPath());
    }

    /**
     * The message includes the rejected value.
     */
    private void throwIfIDInvalid(String id) {
        if (!IdGenerator.isIDFormat(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "%s is not a valid ID".formatted(id));
        }
    }

    /**
     * The subquery is passed through with no format check on its values.
     */
    public BooleanExpression notIn(WCRSelectClause<String> right) {
        return path.notIn(right);
    }

    public BooleanExpression in(WCRSelectClause<String> right) {
        return path.in(right);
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
     * Nulls come first ascending and last descending, so null sorts as the smallest ID.
     */
    @Override
    public OrderSpecifier<String> asc() {
        return path.asc().nullsFirst();
    }

    @Override
    public OrderSpecifier<String> desc() {
        return path.desc().nullsLast();
    }

    /**
     * The range comparisons pass the raw string with no format check.
     */
    @Override
    public BooleanExpression gte(String right) {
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

    /**
     * Every element is checked first, and the first malformed one throws before any expression is
     * built.
     */
    @Override
    public BooleanExpression in(Collection<String> right) {
        right.stream().forEach(this::throwIfIDInvalid);
        return path.in(right);
    }

    @Override
    public BooleanExpression notIn(Collection<String> right) {
        // Same validation as in: every element is checked before the NOT IN expression is created.
        right.stream().forEach(this::throwIfIDInvalid);
        return path.notIn(right);
    }
}
