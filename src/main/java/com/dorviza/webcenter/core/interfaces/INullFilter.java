/*
 * Predicates testing whether a column holds SQL NULL or a value.
 */
package com.dorviza.webcenter.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

public interface INullFilter {

    public BooleanExpression isNotNull();

    public BooleanExpression isNull();
}
