/*
 * Exposes a value as a typed Querydsl expression through a single getter.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.Expression;

public interface IExpressionProvider<T> {
  Expression<T> getExpression();
}
