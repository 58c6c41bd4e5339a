package com.dorviza.util;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a result list together with the number of results over all pages.
 */
public class PagedResultWrapper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int totalAmount;
    private final List<T> results;

    public PagedResultWrapper(int totalAmount, List<T> results) {
        this.totalAmount = totalAmount;
        this.results = results;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public List<T> getResults() {
        return results;
    }
}
