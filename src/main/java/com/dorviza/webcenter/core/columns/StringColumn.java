/*
 * Wraps one string column as a QueryDSL path and builds filter predicates and field bindings for
 * it. Equality tests ignore case and turn a null argument into an IS NULL or IS NOT NULL test.
 * Enum-typed object fields are stored in the column by constant name, through readEnum and
 * writeEnum.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.IEqualFilter;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.dorviza.wcr.qdsl.core.templates.ExtendedOps;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class StringColumn implements ICreateBinding<String>, IEqualFilter<String>, INullFilter {
	private final StringPath path;

	public StringColumn(Path<?> parent, String property) {
		this.path = Expressions.stringPath(parent, property);
	}

	@Override
	public Path<String> getPath() {
		return path;
	}

	<E extends Enum<E>> String readEnum(Enum<E> eResult) {
		// A null enum maps to a null column value; otherwise the constant's name() is stored, so
		// renaming a constant changes what is written.
		return eResult == null ? null : eResult.name();
	}

	<E extends Enum<E>> E writeEnum(Class<E> enumClass, String value) {
		// Values rejected by checkForValue read back as null; any other string must exactly match
		// a constant name of enumClass, or Enum.valueOf throws IllegalArgumentException.
		return StringUtils.checkForValue(value) ? Enum.valueOf(enumClass, value) : null;
	}
	
	@Override
	public <S> FieldDefinition<S, String> createField(Function<S, String> getter, BiConsumer<S, String> setter, String name) {
		return new FieldDefinition<S, String>(String.class, name, getter, setter);
	}

	/**
	 * Link an enum (field)to a String DB column
	 */
	public <S, E extends Enum<E>> BindingLink<S, String> link(
			Class<E> enumClass,
			Function<S, E> getter,
			BiConsumer<S, E> setter,
			String name) {
		// Wraps the enum getter and setter so the field reads and writes String, converting
		// through readEnum and writeEnum on each access.
		FieldDefinition<S, String> field = new FieldDefinition<S, String>(
				String.class, name,
				data -> readEnum(getter.apply(data)),
				(data, sResult) -> setter.accept(data, writeEnum(enumClass, sResult)));
		return link(field);
	}

	public <S, E extends Enum<E>> BindingLink<S, String> link(
			Class<E> enumClass,
			Function<S, E> getter,
			BiConsumer<S, E> setter) {
		// Uses the column's own name from the path metadata as the field name.
		return link(enumClass, getter, setter, path.getMetadata().getName());
	}
	
	@Override
	public BooleanExpression eq(String value) {
		return value == null ? 
				path.isNull() : 
				path.equalsIgnoreCase(value);
	}
	
	@Override
	public BooleanExpression ne(String value) {
		return value == null ? 
		    path.isNotNull() : 
		    Expressions.booleanOperation(ExtendedOps.NE_IGNORE_CASE, path, Expressions.constant(value));
	}
	
	public BooleanExpression startsWith(String value) {
	  return path.startsWithIgnoreCase(value);
	}

	public BooleanExpression like(String value) {
	  return path.likeIgnoreCase(value);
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
