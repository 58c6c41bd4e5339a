/*
 * Collects column links for a class in call order and turns them into a TableDefinition. Each
 * typed method fixes the Java class that ColumnBindingLink.setValue checks incoming row values
 * against. The order of calls becomes the projection order that TableDefinition.newInstance relies
 * on, so columns must be added in the same order the mapping expects. Every method returns this so
 * calls can be chained before build.
 */
package com.dorviza.webcenter.core;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class TableDefinitionBuilder<T> {
    private final Class<T> type;
    /**
     * List order is the column order; it is passed to TableDefinition as is.
     */
    private final List<ColumnBindingLink<T, ?>> columnBindingLinks = new ArrayList<>();

    TableDefinitionBuilder(Class<T> type) {
        this.type = type;
    }

    public <V> TableDefinitionBuilder<T> add(DataBinding<T, V> binding) {
        // Copies the DataBinding's parts into a link whose source is this builder's type.
        add(new ColumnBindingLink<>(type, binding.expression(), binding.value(), binding.getter(), binding.setter()));
        return this;
    }

    <V> TableDefinitionBuilder<T> add(ColumnBindingLink<T, V> binding) {
        columnBindingLinks.add(binding);
        return this;
    }

    public TableDefinitionBuilder<T> string(StringPath expression, Function<T, String> getter, BiConsumer<T, String> setter) {
        add(new ColumnBindingLink<>(type, expression, String.class, getter, setter));
        return this;
    }

    public TableDefinitionBuilder<T> bytes(Path<byte[]> expression, Function<T, byte[]> getter, BiConsumer<T, byte[]> setter) {
        add(new ColumnBindingLink<>(type, expression, byte[].class, getter, setter));
        return this;
    }

    public TableDefinitionBuilder<T> bool(BooleanPath expression, Function<T, Boolean> getter, BiConsumer<T, Boolean> setter) {
        add(new ColumnBindingLink<>(type, expression, Boolean.class, getter, setter));
        return this;
    }

    /**
     * Stores a Boolean property in a short column. Writing maps true to 1 and false to 0. Reading
     * maps 1 to true, and any other non-null value, such as 0 or 2, to false. Null stays null both
     * ways. The link's type is Short, so row values must arrive as Short.
     */
    public TableDefinitionBuilder<T> bool(NumberPath<Short> expression, Function<T, Boolean> getter, BiConsumer<T, Boolean> setter) {
        add(new ColumnBindingLink<>(type, expression, Short.class, a -> {
            var apply = getter.apply(a);
            return apply == null ? null : (apply ? (short) 1 : 0);
        }, (a, b) -> setter.accept(a, b == null ? null : b == (short) 1)));
        return this;
    }

    public TableDefinitionBuilder<T> timestamp(DateTimePath<Timestamp> expression, Function<T, Timestamp> getter, BiConsumer<T, Timestamp> setter) {
        add(new ColumnBindingLink<>(type, expression, Timestamp.class, getter, setter));
        return this;
    }

    public TableDefinitionBuilder<T> integer(NumberPath<Integer> expression, Function<T, Integer> getter, BiConsumer<T, Integer> setter) {
        add(new ColumnBindingLink<>(type, expression, Integer.class, getter, setter));
        return this;
    }

    public TableDefinitionBuilder<T> shortNumber(NumberPath<Short> expression, Function<T, Short> getter, BiConsumer<T, Short> setter) {
        add(new ColumnBindingLink<>(type, expression, Short.class, getter, setter));
        return this;
    }

    /**
     * Builds from the links added so far, keeping the order in which they were added.
     */
    public TableDefinition<T> build() {
        return new TableDefinition<>(type, columnBindingLinks);
    }


}
