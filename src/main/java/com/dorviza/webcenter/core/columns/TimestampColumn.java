/*
 * Wraps one timestamp column as a QueryDSL date-time path and supplies equality, range, null and
 * ordering predicates for it. The equality methods treat a null argument as a null test, while the
 * range methods pass their argument straight to the path.
 */
package com.dorviza.webcenter.core.columns;

import com.dorviza.webcenter.core.FieldDefinition;
import com.dorviza.webcenter.core.interfaces.ICompareOperator;
import com.dorviza.webcenter.core.interfaces.IEqualFilter;
import com.dorviza.webcenter.core.interfaces.INullFilter;
import com.dorviza.webcenter.core.interfaces.ISortable;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.Expressions;

import java.sql.Timestamp;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class TimestampColumn
		implements ICreateBinding<Timestamp>, IEqualFilter<Timestamp>, ICompareOperator<Timestamp>,
		ISortable<Timestamp>, INullFilter {
	private final DateTimePath<Timestamp> path;

	public TimestampColumn(Path<?> parent, String property) {
		path = Expressions.dateTimePath(Timestamp.class, parent, property);
	}

	@Override
	public Path<Timestamp> getPath() {
		return path;
	}

	@Override
	public <S> FieldDefinition<S, Timestamp> createField(Function<S, Timestamp> getter, BiConsumer<S, Timestamp> setter, String name) {
		return new FieldDefinition<S, Timestamp>(Timestamp.class, name, getter, setter);
	}

	@Override
	public BooleanExpression eq(Timestamp value) {
		// A null value gives IS NULL rather than an equality test, so eq(null) matches rows with
		// no timestamp.
		return value == null ? path.isNull() : path.eq(value);
	}

	@Override
	public BooleanExpression ne(Timestamp value) {
		// Mirrors eq: ne(null) matches every row that has a timestamp.
		return value == null ? path.isNotNull() : path.ne(value);
	}

	@Override
	public BooleanExpression gt(Timestamp value) {
		return path.gt(value);
	}

	@Override
	public BooleanExpression gte(Timestamp value) {
		// goe is QueryDSL's greater-or-equal, so the bound itself is included.
		return path.goe(value);
	}

	@Override
	public BooleanExpression lt(Timestamp value) {
		return path.lt(value);
	}

	@Override
	public BooleanExpression lte(Timestamp time) {
		return path.loe(time);
	}

	@Override
	public OrderSpecifier<Timestamp> asc() {
		// Together with desc, nulls always sort as the oldest value: first when ascending, last
		// when descending.
		return path.asc().nullsFirst();
	}

	@Override
	public OrderSpecifier<Timestamp> desc() {
		return path.desc().nullsLast();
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
