/*
 * Maps numeric operator codes to QueryDSL conditions on string columns. Callers resolve a code
 * with getOperatorFromCode and then call addCondition. The String overload wraps the value as a
 * bound constant, except for IN and NOT_IN, whose value is taken as raw subquery text, checked to
 * look like a SELECT and wrapped in parentheses. Codes 7, 8 and 12 have no constant and are
 * rejected.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidOperatorFieldCombinationException;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLUnknownOperatorException;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.LegacyOps;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Operators for String whereFields
 *
 */
public enum StringOperator
{
	EQUALS((short) 1)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return path.eq(value);
		}
	},
	BEGINSWITH((short) 2)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return path.startsWith(value);
		}
	},
	ENDSWITH((short) 3)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return path.endsWith(value);
		}
	},
	CONTAINS((short) 4)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return path.contains(value);
		}
	},
	LESSTHAN((short) 5)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return path.lt(value);
		}
	},
	GREATERTHAN((short) 6)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return path.gt(value);
		}
	},
	IN((short) 9)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> subQuery)
		{
			assertQuery(subQuery);
			// Wrapping the subquery makes it render inside parentheses after IN.
			return Expressions.booleanOperation(Ops.IN, path, Expressions.predicate(Ops.WRAPPED, subQuery));
		}
	},

	FILTER((short) 10)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			// FILTER, NOT_CONTAINS and NOT_BEGINSWITH use operators from LegacyOps rather than
			// QueryDSL's built-in string methods.
			return Expressions.booleanOperation(LegacyOps.FILTER, path, value);
		}
	},
	NOTEQUAL((short) 11)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return path.ne(value);
		}
	},
	NOT_IN((short) 13)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> subQuery)
		{
			assertQuery(subQuery);
			return Expressions.booleanOperation(LegacyOps.NOT_IN, path, Expressions.predicate(Ops.WRAPPED, subQuery));
		}
	},
	NOT_CONTAINS((short) 14)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return Expressions.booleanOperation(LegacyOps.NOT_CONTAINS, path, value);
		}
	},
	ISNULL((short) 15)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			// The value argument is ignored; only the column is tested for NULL.
			return path.isNull();
		}
	},
	NOT_BEGINSWITH((short) 16)
	{
		@Override
		public BooleanExpression addCondition(final StringExpression path, final Expression<String> value)
		{
			return Expressions.booleanOperation(LegacyOps.NOT_BEGINS_WITH, path, value);
		}
	};

	/**
	 * String.matches needs the whole text to match, case-insensitively here; since '.' does not
	 * cross line breaks, "select id from t" passes while "id from t" or a query split over lines
	 * fails.
	 */
	public static final String SELECT_FROM_REGEX = "(?i)SELECT .* FROM .*";

	private static void assertQuery(final Expression<String> subQuery)
	{
		// For IN and NOT_IN the expression is a path built from the raw value, so toString returns
		// that text as given.
		final String query = subQuery.toString();
		if(!query.matches(SELECT_FROM_REGEX))
		{
			throw new WCRSQLInvalidOperatorFieldCombinationException(Ops.IN, StringWhereField.class);
		}
	}

    private final short value;

    StringOperator(short value) { this.value = value; }

    private short value() { return value; }

    private static final Map<Short, StringOperator> VALUES_MAP;

    static {
        // Runs after all constants exist; Collectors.toMap throws on a repeated key, so each code
        // must stay unique.
        VALUES_MAP = Arrays.stream(values()).collect(Collectors.toMap(StringOperator::value, StringOperator->StringOperator));
    }

    public static StringOperator getOperatorFromCode(final short value) {
        // A code with no constant, such as 7, yields null here and becomes an unknown-operator
        // exception.
        final StringOperator actual = VALUES_MAP.get(value);
        if (actual == null)
        {
            throw new WCRSQLUnknownOperatorException("StringOperator", value);
        }
        return actual;
	}

	public abstract BooleanExpression addCondition(StringExpression path, Expression<String> value);

	/**
	 * Executes the {@link #addCondition(StringExpression, Expression)} abstract method with the value as an {@link Expression}
	 * @param path
	 * @param value
	 * @return the resulting condition
	 */
	public BooleanExpression addCondition(final StringExpression path, final String value)
	{
		return addCondition(path, getExpresssionFromValue(value));
	}

	private Expression<String> getExpresssionFromValue(final String value)
	{
		// IN and NOT_IN get a path so the subquery text goes into the SQL as written and can pass
		// assertQuery; every other operator gets a constant, which QueryDSL binds as a parameter.
		switch (this)
		{
			case IN:
			case NOT_IN:
				return Expressions.stringPath(value);
			default:
				return Expressions.constant(value);
		}
	}
}
