/*
 * Builds a where condition on a timestamp column. A null value becomes an IS NULL test and is
 * allowed only with operator code 1. Any other value is compared through TimestampOperator against
 * the value passed through a TO_TIMESTAMP operation. The value itself is not validated.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidValueException;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.LegacyOps;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.TimePath;

import java.sql.Timestamp;

public class TimestampWhereField extends ASingleWhereField<Timestamp, TimePath<Timestamp>>
{
	/**
	 * Constructor for Timestamp Validation Where Field
	 *
	 * @param value
	 * @param columnName
	 * @param operator
	 */
	public TimestampWhereField(final Timestamp value, final String columnName, final short operator, final int precedenceFunctionID, final short bracketState)
	{
		super(value, columnName, operator, (short) -1, precedenceFunctionID, bracketState);
	}

	@Override
	protected Timestamp validateValue(final Timestamp inputValue)
	{
		return inputValue;
	}

	@Override
	protected FieldUtil.PathConstructor<Timestamp, TimePath<Timestamp>> pathConstructor()
	{
		// Builds the column path as a TimePath of Timestamp, so its comparison methods accept
		// Timestamp expressions.
		return (parent, property) -> Expressions.timePath(Timestamp.class, parent, property);
	}

	@Override
	protected BooleanExpression getExpression()
	{
		if (value == null)
		{
			// A null value is only allowed with the equals operator, where it becomes an IS NULL check
			if (operator != 1)
			{
				throw new WCRSQLInvalidValueException(columnName, null, "Timestamp value cannot be null for operator " + operator);
			}
			return getPath().isNull();
		}
		// The operator code is resolved on every call, and the value is wrapped as a time
		// expression inside TO_TIMESTAMP before the comparison is built.
		return TimestampOperator.byValue(operator).addCondition(getPath(),
				Expressions.timeOperation(Timestamp.class, LegacyOps.TO_TIMESTAMP, Expressions.asTime(value)));
	}
}
