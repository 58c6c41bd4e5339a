/*
 * Wraps one string column as a QueryDSL path that supports only null tests and field creation,
 * with no equality or pattern filters. createField binds a getter and setter to the column as a
 * String-typed field under the given name.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class TextColumn implements ICreateBinding<String>, INullFilter {
	private final StringPath path;

	public TextColumn(Path<?> parent, String property) {
		this.path = Expressions.stringPath(parent, property);
    }

	@Override
	public Path<String> getPath() {
		return path;
	}

	@Override
	public <S> FieldDefinition<S, String> createField(Function<S, String> getter, BiConsumer<S, String> setter, String name) {
		// Values pass through unchanged, with no conversion.
		return new FieldDefinition<S, String>(String.class, name, getter, setter);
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
