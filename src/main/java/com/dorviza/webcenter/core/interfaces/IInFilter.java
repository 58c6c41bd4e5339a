/*
 * Membership predicates testing whether a column value lies in, or outside, a given collection.
 */
package com.dorviza.webcenter.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.Collection;

public interface IInFilter<T> {
    public BooleanExpression in(Collection<T> values);

    public BooleanExpression notIn(Collection<T> values);
}
