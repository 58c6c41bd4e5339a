/*
 * Contract for membership filters that test a value against a collection, as either in or not in.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.Collection;

public interface IInFilter<T> {

  BooleanExpression in(Collection<T> values);

  BooleanExpression notIn(Collection<T> values);
}
