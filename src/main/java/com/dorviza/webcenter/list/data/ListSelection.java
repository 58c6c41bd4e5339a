package com.dorviza.webcenter.list.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a list lookup selected, in their order.
 */
public class ListSelection implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<ListRow> rows;

    public ListSelection(List<ListRow> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public List<ListRow> getRows() {
        return rows;
    }
}
