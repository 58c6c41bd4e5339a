/*
 * Base for column constraints that hold an optional id and a list of values. A null list is read
 * back as an empty list, and a null id as an empty Optional.
 */
package com.dorviza.wcr.db.definition.constraints;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class ColumnConstraint<T> {

    private String id;
    private List<T> values;

    protected ColumnConstraint() {}


    protected ColumnConstraint(String id, List<T> values) {
        this.id = id;
        this.values = values;
    }


    public Optional<String> id() {
        return Optional.ofNullable(id);
    }

    public List<T> values() {
        return this.values == null ? Collections.emptyList() : values;
    }
}
