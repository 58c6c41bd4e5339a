/*
 * Byte-array column wrapper that offers bindings and null tests only; no equality, ordering or
 * arithmetic filters are exposed.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimplePath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class BinaryColumn implements ICreateBinding<byte[]>, INullFilter {

    private final SimplePath<byte[]> path;

    public BinaryColumn(Path<?> parent, String property) {
        // The path's value type is byte[], so bound values pass through with no conversion.
        path = Expressions.path(byte[].class, parent, property);
    }

    @Override
    public Path<byte[]> getPath() {
        return path;
    }

    /**
     * The field is typed byte[] directly, so the bean's array is read and written unchanged.
     */
    @Override
    public <S> FieldDefinition<S, byte[]> createField(Function<S, byte[]> getter, BiConsumer<S, byte[]> setter, String name) {
        return new FieldDefinition<>(byte[].class, name, getter, setter);
    }

    @Override
    public BooleanExpression isNotNull() {
        return path.isNotNull();
    }

    @Override
    public BooleanExpression isNull() {
        return path.isNull();
    }

}
