/*
 * Equality and inequality predicates of a column against a single value.
 */
package com.dorviza.webcenter.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

public interface IEqualFilter<T> {
    public BooleanExpression eq(T value);

    public BooleanExpression ne(T value);
}
