/*
 * Adds ordering comparisons to the equality filters; each returns a boolean expression, and the
 * parameter named number takes any T.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

public interface ICompareOperator<T> extends IEqualFilter<T> {

  BooleanExpression gte(T number);

  BooleanExpression gt(T number);

  BooleanExpression lte(T number);

  BooleanExpression lt(T number);
}
