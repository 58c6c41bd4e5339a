/*
 * Contract for building null and not-null checks as Querydsl boolean expressions.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

public interface INullFilter {

  BooleanExpression isNotNull();

  BooleanExpression isNull();
}
