/*
 * Presents a SMALLINT column as a Boolean. Bindings convert through a mapped FieldDefinition, and
 * filters turn Boolean arguments into 1 or 0 before comparing. Because the bean type, Boolean,
 * differs from the column type, Short, it is not an ICreateBinding and defines its own link
 * methods.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.IEqualFilter;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class BooleanColumn implements IPathProvider<Short>, IEqualFilter<Boolean>, INullFilter {

    private final NumberPath<Short> path;

    public BooleanColumn(Path<?> parent, String property) {
        path = Expressions.numberPath(Short.class, parent, property);
    }

    @Override
    public Path<Short> getPath() {
        return path;
    }

    /**
     * Bean to column: true becomes 1, false becomes 0, and null stays null.
     */
    private Short readValue(Boolean b) {
        return b == null ? null : (short) (b.booleanValue() ? 1 : 0);
    }

    /**
     * Column to bean: only 1 reads as true, so 0 or any other number such as 2 reads as false;
     * null stays null.
     */
    private Boolean writeValue(Short v) {
        return v == null ? null : v == 1;
    }

    /**
     * The field name defaults to the column name from the path metadata.
     */
    public <S> BindingLink<S, Short> link(Function<S, Boolean> getter, BiConsumer<S, Boolean> setter) {
        return link(getter, setter, getPath().getMetadata().getName());
    }

    public <S> BindingLink<S, Short> link(Function<S, Boolean> getter, BiConsumer<S, Boolean> setter, String name) {
        return new BindingLink<>(getPath(), createField(getter, setter, name));
    }

    /**
     * Builds a Boolean field and maps it to Short with the two converters, so the link's value
     * type matches the path.
     */
    private <S> FieldDefinition<S, Short> createField(Function<S, Boolean> getter, BiConsumer<S, Boolean> setter, String name) {
        return new FieldDefinition<S, Boolean>(Boolean.class, name, getter, setter)
                .map(Short.class, this::readValue, this::writeValue);
    }

    public BooleanExpression isFalse() {
        return eq(Boolean.FALSE);
    }

    public BooleanExpression isTrue() {
        return eq(Boolean.TRUE);
    }

    /**
     * A null argument becomes IS NULL instead of a comparison with null; eq(true) compares the
     * column with 1.
     */
    @Override
    public BooleanExpression eq(Boolean right) {
        return right == null ? path.isNull() : path.eq(readValue(right));
    }

    @Override
    public BooleanExpression ne(Boolean right) {
        // A null argument becomes IS NOT NULL; ne(false) compares the column with 0 through <>.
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
