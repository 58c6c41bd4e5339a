/*
 * Contract for ascending and descending Querydsl order specifiers over comparable values.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.OrderSpecifier;

public interface ISortable<T extends Comparable<? super T>> {

  OrderSpecifier<T> asc();

  OrderSpecifier<T> desc();
}
