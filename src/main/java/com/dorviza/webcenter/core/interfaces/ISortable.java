/*
 * Ascending and descending ordering of query results by a comparable column.
 */
package com.dorviza.webcenter.core.interfaces;

import com.querydsl.core.types.OrderSpecifier;

public interface ISortable<T extends Comparable<? super T>> {

    public OrderSpecifier<T> asc();

    public OrderSpecifier<T> desc();
}
