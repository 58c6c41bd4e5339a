/*
 * Compares a number column with one value: getExpression looks the operator code up in
 * NumberOperator and applies it to a path built from numberClass.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * A where condition comparing a number column, by the codes of {@link NumberOperator}.
 */
public abstract class ANumberWhereField<N extends Number & Comparable<?>> extends ASingleWhereField<N, NumberPath<N>> {

	private final Class<N> numberClass;

	protected ANumberWhereField(final N value, final Class<N> numberClass, final String columnName, final short operator,
			final short funcIdentifier, final int nextFieldConnector, final short grouping) {
		super(value, columnName, operator, funcIdentifier, nextFieldConnector, grouping);
		this.numberClass = numberClass;
	}

	@Override
	protected N validateValue(final N inputValue) {
		return inputValue;
	}

	/**
	 * numberClass is read when getPath calls the lambda, not during the super constructor, so it
	 * is already set by then.
	 */
	@Override
	protected FieldUtil.PathConstructor<N, NumberPath<N>> pathConstructor() {
		return (parent, property) -> Expressions.numberPath(numberClass, parent, property);
	}

	/**
	 * No function hook is overridden here, so function codes 2, 4 and 16 throw in getCondition.
	 */
	@Override
	protected BooleanExpression getExpression() {
		return NumberOperator.getOperatorFromCode(operator).addCondition(getPath(), value);
	}
}
