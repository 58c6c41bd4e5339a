/*
 * Double column wrapper that offers direct bindings plus equality and null filters; it has no
 * ordering, range or arithmetic operations.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.IEqualFilter;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class DoubleColumn implements ICreateBinding<Double>, IEqualFilter<Double>, INullFilter {

    private final NumberPath<Double> path;

    public DoubleColumn(Path<?> parent, String property) {
        path = Expressions.numberPath(Double.class, parent, property);
    }

    @Override
    public <S> FieldDefinition<S, Double> createField(Function<S, Double> getter, BiConsumer<S, Double> setter, String name) {
        // No conversion: the bean's Double is bound as the column value.
        return new FieldDefinition<>(Double.class, name, getter, setter);
    }

    @Override
    public Path<Double> getPath() {
        return path;
    }

    /**
     * A null argument turns into IS NULL, because an SQL equality with null matches no row.
     */
    @Override
    public BooleanExpression eq(Double right) {
        return right == null ? path.isNull() : path.eq(right);
    }

    /**
     * A null argument turns into IS NOT NULL instead of an inequality with null.
     */
    @Override
    public BooleanExpression ne(Double right) {
        return right == null ? path.isNotNull() : path.ne(right);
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
