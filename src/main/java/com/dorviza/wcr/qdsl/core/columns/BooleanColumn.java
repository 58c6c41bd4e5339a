/*
 * Exposes a Java Boolean property over a numeric Short column: Booleans are encoded as 1 and 0 for
 * filters and bindings, and decoded back on read. isTrue, isFalse, eq and ne all go through the
 * same encoding, and a null Boolean becomes a null test instead of a comparison.
 */
package com.dorviza.wcr.qdsl.core.columns;

import com.dorviza.wcr.qdsl.core.columns.metadata.BooleanColumMetadata;
import com.dorviza.wcr.qdsl.core.data.BindingLink;
import com.dorviza.wcr.qdsl.core.data.FieldDefinition;
import com.dorviza.wcr.qdsl.core.interfaces.IEqualFilter;
import com.dorviza.wcr.qdsl.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class BooleanColumn implements IEqualFilter<Boolean>, INullFilter, IColumn<Short, BooleanColumMetadata> {

    /**
     * The database path is typed Short, so IColumn takes Short as its value type while the filter
     * interface takes Boolean.
     */
    private final NumberPath<Short> path;
    private final BooleanColumMetadata metadata;

    public BooleanColumn(WRelationalPath<?> parent, String property) {
        this(parent, BooleanColumMetadata.builder(property).build());
    }

    public BooleanColumn(WRelationalPath<?> parent, BooleanColumMetadata metadata) {
        this.path = Expressions.numberPath(Short.class, parent, metadata.columnName());
        this.metadata = metadata;
    }

    @Override
    public BooleanColumMetadata getMetadata() {
        return metadata;
    }

    @Override
    public Path<Short> getPath() {
        return path;
    }

    /**
     * Encodes true as 1 and false as 0 and keeps null as null, so readValue(Boolean.TRUE) yields
     * (short) 1.
     */
    private Short readValue(Boolean b) {
        return b == null ? null : b ? (short) 1 : 0;
    }

    /**
     * Only the value 1 decodes to true. Any other non-null short, such as 0 or 2, decodes to
     * false.
     */
    private Boolean writeValue(Short v) {
        return v == null ? null : v == 1;
    }

    public <S> BindingLink<S, Short> link(Function<S, Boolean> getter, BiConsumer<S, Boolean> setter) {
        // The binding name defaults to the path's own name, which the constructor took from the
        // metadata column name.
        return link(getter, setter, getPath().getMetadata().getName());
    }

    public <S> BindingLink<S, Short> link(Function<S, Boolean> getter, BiConsumer<S, Boolean> setter, String name) {
        return new BindingLink<>(getPath(), createField(getter, setter, name));
    }

    /**
     * Starts from a Boolean-typed field and maps it to Short, using readValue for Boolean to Short
     * and writeValue for Short to Boolean, so the binding link matches the Short path.
     */
    private <S> FieldDefinition<S, Short> createField(Function<S, Boolean> getter, BiConsumer<S, Boolean> setter, String name) {
        return new FieldDefinition<>(Boolean.class, name, getter, setter).map(Short.class,
                this::readValue, this::writeValue);
    }

    public BooleanExpression isFalse() {
        return eq(Boolean.FALSE);
    }

    public BooleanExpression isTrue() {
        return eq(Boolean.TRUE);
    }

    @Override
    public BooleanExpression eq(Boolean right) {
        // A null argument yields IS NULL instead of a comparison with null, while eq(true)
        // compares the column with 1.
        return right == null ? path.isNull() : path.eq(readValue(right));
    }

    @Override
    public BooleanExpression ne(Boolean right) {
        // ne(null) becomes IS NOT NULL, and ne(false) becomes column <> 0, which in SQL also
        // leaves out rows holding null.
        return right == null ? path.isNotNull() : path.ne(readValue(right));
    }

    @Override
    public BooleanExpression isNull() {
        return path.isNull();
    }

    @Override
    public BooleanExpression isNotNull() {
        return path.isNotNull();
    }

}
