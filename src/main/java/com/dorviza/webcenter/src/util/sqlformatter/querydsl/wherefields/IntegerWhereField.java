/*
 * Integer where field that adds two function forms on top of the numeric base: a comparison
 * against the string length of the column, and a bitwise AND test. The operator code is resolved
 * through NumberOperator each time one of these expressions is built.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidOperatorFunctionCombinationException;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.StringPath;

public class IntegerWhereField extends ANumberWhereField<Integer>
{
	/**
	 * @param value_
	 * @param columnName_
	 * @param operator
	 * @param funcIdentifier
	 */
	public IntegerWhereField(final Integer value_, final String columnName_, final short operator, final short funcIdentifier, final int precedenceFunctionID, final short bracketState)
	{
		super(value_, Integer.class, columnName_, operator, funcIdentifier, precedenceFunctionID, bracketState);
	}

	@Override
	protected BooleanExpression getFuncLengthExpression()
	{
		// The column is read again as a string path so length() is available, making the condition
		// compare LENGTH(column) with the integer value using the requested operator.
		final StringPath path = FieldUtil.toStringpath(columnName);
		return NumberOperator.getOperatorFromCode(operator).addCondition(path.length(), value);
	}

	@Override
	protected BooleanExpression getFuncBitAndExpression()
	{
		final NumberOperator numberOperator = NumberOperator.getOperatorFromCode(operator);

		// Only BITANDEQUAL is allowed with the bit-AND function; any other operator code throws
		// instead of building a condition.
		if (numberOperator != NumberOperator.BITANDEQUAL)
		{
			throw new WCRSQLInvalidOperatorFunctionCombinationException("BITANDEQUAL", "FUNC_BITAND", this.operator, (short) 16);
		}

		return numberOperator.addCondition(getPath(), value);
	}
}
