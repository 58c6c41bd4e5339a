/*
 * Contract for equality and inequality filters that return Querydsl boolean expressions.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

public interface IEqualFilter<T> {

  BooleanExpression eq(T value);

  BooleanExpression ne(T value);
}
