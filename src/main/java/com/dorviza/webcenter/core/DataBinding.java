/*
 * Public column description; TableDefinitionBuilder.add converts it into an internal
 * ColumnBindingLink with the same parts.
 */
package com.dorviza.webcenter.core;

import com.querydsl.core.types.Path;

import java.util.function.BiConsumer;
import java.util.function.Function;

public record DataBinding<S, T>(Class<T> value, Path<T> expression, Function<S, T> getter, BiConsumer<S, T> setter) {

}
