package com.dorviza.webcenter.src.util.sqlformatter.querydsl;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;

/**
 * Turns legacy column names ("col" or "alias.col") into querydsl paths. The part before the last
 * dot becomes the parent path, so it is written in front of the column as given.
 */
public final class FieldUtil {

	@FunctionalInterface
	public interface PathConstructor<T, P extends Path<T>> {
		/** parent is null for a column name without a dot */
		P create(Path<?> parent, String property);
	}

	private FieldUtil() {
	}

	public static <T, P extends Path<T>> P toPath(final String columnName, final PathConstructor<T, P> constructor) {
		final int dot = columnName.lastIndexOf('.');
		if (dot < 0) {
			return constructor.create(null, columnName);
		}
		return constructor.create(Expressions.path(Object.class, columnName.substring(0, dot)), columnName.substring(dot + 1));
	}

	public static StringPath toStringpath(final String columnName) {
		return toPath(columnName, Expressions::stringPath);
	}
}
