/*
 * Maps a short operator code to a Querydsl comparison on a timestamp path. byValue scans the
 * constants for the matching code, and the chosen constant's addCondition builds the
 * BooleanExpression that compares path with value. Codes 1 to 5 stand for equals, less than,
 * greater than, greater or equal, and less or equal.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLUnknownOperatorException;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.TimeExpression;

import java.sql.Timestamp;

/**
 * Operators for Timestamp whereFields, by the codes of FormatterWhereField.TimestampOperators.
 */
public enum TimestampOperator {
	EQUALS((short) 1) {
		@Override
		public BooleanExpression addCondition(final TimeExpression<Timestamp> path, final Expression<Timestamp> value) {
			return path.eq(value);
		}
	},
	LESSTHAN((short) 2) {
		@Override
		public BooleanExpression addCondition(final TimeExpression<Timestamp> path, final Expression<Timestamp> value) {
			return path.lt(value);
		}
	},
	GREATERTHAN((short) 3) {
		@Override
		public BooleanExpression addCondition(final TimeExpression<Timestamp> path, final Expression<Timestamp> value) {
			return path.gt(value);
		}
	},
	GREATERTHANEQUALTO((short) 4) {
		@Override
		public BooleanExpression addCondition(final TimeExpression<Timestamp> path, final Expression<Timestamp> value) {
			return path.goe(value);
		}
	},
	LESSTHANEQUALTO((short) 5) {
		@Override
		public BooleanExpression addCondition(final TimeExpression<Timestamp> path, final Expression<Timestamp> value) {
			return path.loe(value);
		}
	};

	private final short code;

	TimestampOperator(final short code) {
		this.code = code;
	}

	/**
	 * This is a linear search over all five constants. An unknown code, such as 0 or 6, throws
	 * WCRSQLUnknownOperatorException naming this enum and the code; it never returns null.
	 */
	public static TimestampOperator byValue(final short code) {
		for (final TimestampOperator operator : values()) {
			if (operator.code == code) {
				return operator;
			}
		}
		throw new WCRSQLUnknownOperatorException("TimestampOperator", code);
	}

	public abstract BooleanExpression addCondition(TimeExpression<Timestamp> path, Expression<Timestamp> value);
}
