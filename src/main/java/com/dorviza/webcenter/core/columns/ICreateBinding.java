/*
 * Sealed interface for the columns whose bean value type equals the column type. Its link defaults
 * pair the column path with a FieldDefinition that the implementing column creates.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.FieldDefinition;

import java.util.function.BiConsumer;
import java.util.function.Function;

public sealed interface ICreateBinding<T> extends IPathProvider<T>
        permits BinaryColumn, DoubleColumn, IntColumn, ObjectIDColumn, ShortColumn, StringColumn, TextColumn, TimestampColumn {

    <S> FieldDefinition<S, T> createField(Function<S, T> getter, BiConsumer<S, T> setter, String name);

    default <S> BindingLink<S, T> link(Function<S, T> getter, BiConsumer<S, T> setter, String name) {
        return new BindingLink<>(getPath(), createField(getter, setter, name));
    }

    /**
     * The field name defaults to the column name taken from the path metadata.
     */
    default <S> BindingLink<S, T> link(Function<S, T> getter, BiConsumer<S, T> setter) {
        return new BindingLink<>(getPath(), createField(getter, setter, getPath().getMetadata().getName()));
    }

    /**
     * Takes a prepared definition, for example one carrying its own mapping, and skips createField
     * entirely.
     */
    default <S> BindingLink<S, T> link(FieldDefinition<S, T> definition) {
        return new BindingLink<>(getPath(), definition);
    }
}
