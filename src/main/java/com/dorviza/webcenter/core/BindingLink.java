/*
 * Pairs a query path with the field definition that reads and writes its value on an object.
 */
package com.dorviza.webcenter.core;

import com.querydsl.core.types.Path;

public record BindingLink<T, V>(
        Path<V> path, 
        FieldDefinition<T, V> field) {

    void setValue(T object, Object value) {
        field.setValue(object, value);
    }

    V getValue(T object) {
        return field.getValue(object);
    }
}
