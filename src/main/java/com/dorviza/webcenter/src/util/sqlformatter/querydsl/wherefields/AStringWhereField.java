package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.LegacyOps;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;

/**
 * A where condition on a string column, by the codes of {@link StringOperator}.
 */
public abstract class AStringWhereField extends ASingleWhereField<String, StringPath> {

	protected AStringWhereField(final String value, final String columnName, final short operator, final short funcIdentifier,
			final int nextFieldConnector, final short grouping) {
		super(value, columnName, operator, funcIdentifier, nextFieldConnector, grouping);
	}

	@Override
	protected FieldUtil.PathConstructor<String, StringPath> pathConstructor() {
		return Expressions::stringPath;
	}

	@Override
	protected BooleanExpression getExpression() {
		if (value == null) {
			return handleNullValue();
		}
		if (value.isEmpty()) {
			return handleEmptyValue();
		}
		final StringOperator stringOperator = StringOperator.getOperatorFromCode(operator);
		// a filter value is turned into a LIKE pattern first
		return stringOperator.addCondition(getPath(),
				stringOperator == StringOperator.FILTER ? LegacyOps.FILTER.prepareValue(value) : value);
	}

	/** A null value tests the column for null, or for not null with NOTEQUAL (11). */
	protected BooleanExpression handleNullValue() {
		return operator == 11 ? getPath().isNotNull() : getPath().isNull();
	}

	protected BooleanExpression handleEmptyValue() {
		return StringOperator.getOperatorFromCode(operator).addCondition(getPath(), value);
	}
}
