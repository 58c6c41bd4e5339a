/*
 * Maps the legacy number operator codes 1 to 7 to QueryDSL comparisons. getOperatorFromCode finds
 * the constant for a code, and that constant's addCondition builds the boolean expression for a
 * path and a value. Each constant overrides addCondition with its own comparison.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLUnknownOperatorException;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.LegacyOps;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;

/**
 * Operators for number whereFields, by the codes of FormatterWhereField.NumberOperators.
 */
public enum NumberOperator {
	EQUALS((short) 1) {
		@Override
		public <N extends Number & Comparable<?>> BooleanExpression addCondition(final NumberExpression<N> path, final N value) {
			return path.eq(value);
		}
	},
	LESSTHAN((short) 2) {
		@Override
		public <N extends Number & Comparable<?>> BooleanExpression addCondition(final NumberExpression<N> path, final N value) {
			return path.lt(value);
		}
	},
	GREATERTHAN((short) 3) {
		@Override
		public <N extends Number & Comparable<?>> BooleanExpression addCondition(final NumberExpression<N> path, final N value) {
			return path.gt(value);
		}
	},
	GREATERTHANEQUALTO((short) 4) {
		@Override
		public <N extends Number & Comparable<?>> BooleanExpression addCondition(final NumberExpression<N> path, final N value) {
			return path.goe(value);
		}
	},
	LESSTHANEQUALTO((short) 5) {
		@Override
		public <N extends Number & Comparable<?>> BooleanExpression addCondition(final NumberExpression<N> path, final N value) {
			return path.loe(value);
		}
	},
	NOTEQUAL((short) 6) {
		@Override
		public <N extends Number & Comparable<?>> BooleanExpression addCondition(final NumberExpression<N> path, final N value) {
			return path.ne(value);
		}
	},
	/** (column BITAND value) = value */
	BITANDEQUAL((short) 7) {
		// The AND is written by the dialect's BITANDEQUAL template, which on SQL Server is ({0} &
		// {1}), typed as the path's own number class, then compared with the value. The test
		// therefore holds when every bit of the value is set in the column: value 6 with column 7
		// gives 7 & 6 = 6, true, and column 5 gives 5 & 6 = 4, false.
		@Override
		@SuppressWarnings("unchecked")
		public <N extends Number & Comparable<?>> BooleanExpression addCondition(final NumberExpression<N> path, final N value) {
			return Expressions.numberOperation((Class<N>) path.getType(), LegacyOps.BITANDEQUAL, path, Expressions.constant(value)).eq(value);
		}
	};

	private final short code;

	NumberOperator(final short code) {
		this.code = code;
	}

	/**
	 * A linear scan over all constants. An unknown code, such as 0 or 8, throws
	 * WCRSQLUnknownOperatorException with the kind NumberOperator.
	 */
	public static NumberOperator getOperatorFromCode(final short code) {
		for (final NumberOperator operator : values()) {
			if (operator.code == code) {
				return operator;
			}
		}
		throw new WCRSQLUnknownOperatorException("NumberOperator", code);
	}

	public abstract <N extends Number & Comparable<?>> BooleanExpression addCondition(NumberExpression<N> path, N value);
}
