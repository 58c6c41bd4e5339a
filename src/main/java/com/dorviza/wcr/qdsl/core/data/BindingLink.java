/*
 * Pairs a Querydsl path with a field definition and forwards reads and writes on an object to that
 * field.
 */
package com.dorviza.wcr.qdsl.core.data;

import com.querydsl.core.types.Path;

public record BindingLink<T, V>(Path<V> path, FieldDefinition<T, V> field) {

    public void setValue(T object, Object value) {
        field.setValue(object, value);
    }

    public V getValue(T object) {
        return field.getValue(object);
    }
}
