/*
 * Contract for building Querydsl number expressions that add or subtract a constant of the same
 * numeric type.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.dsl.NumberExpression;

public interface IAddSubtract<T extends Number & Comparable<? super T>> {

  NumberExpression<T> add(T number);

  NumberExpression<T> subtract(T number);
}
