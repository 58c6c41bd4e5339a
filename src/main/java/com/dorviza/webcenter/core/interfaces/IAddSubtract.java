/*
 * Arithmetic on a numeric column, returning expressions that add or subtract a constant.
 */
package com.dorviza.webcenter.core.interfaces;

import com.querydsl.core.types.dsl.NumberExpression;

public interface IAddSubtract<T extends Number & Comparable<? super T>> {
    public NumberExpression<T> add(T value);
    public NumberExpression<T> subtract(T value);
}
