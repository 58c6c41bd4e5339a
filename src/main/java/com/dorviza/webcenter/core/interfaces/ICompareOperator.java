/*
 * Range predicates on an ordered column, on top of the equality and inequality filters it
 * inherits.
 */
package com.dorviza.webcenter.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

public interface ICompareOperator<T> extends IEqualFilter<T> {
    public BooleanExpression gte(T value);
    public BooleanExpression gt(T value);
    public BooleanExpression lte(T value);
    public BooleanExpression lt(T value);
}
