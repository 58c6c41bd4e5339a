/*
 * Turns one column, one value and the legacy codes into a QueryDSL condition. Subclasses supply
 * validation, the path type and the plain expression. getCondition dispatches on funcIdentifier to
 * that expression or to one of three function hooks, which throw unless overridden.
 * nextFieldConnector and grouping are only stored and returned, for the caller that joins the
 * conditions.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidValueException;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;

/**
 * A where condition on one column with one value. operator, funcIdentifier, nextFieldConnector
 * and grouping carry the codes of the legacy FormatterWhereField; funcIdentifier -1 is none,
 * 2 LENGTH, 4 UPPER and 16 BITAND.
 */
public abstract class ASingleWhereField<T, P extends Path<T>> {

	protected final String columnName;
	protected final short operator;
	protected final short funcIdentifier;
	protected final int nextFieldConnector;
	protected final short grouping;
	protected final T value;

	/**
	 * The value is validated before any subclass constructor body runs, so validateValue must work
	 * without subclass fields.
	 */
	protected ASingleWhereField(final T value, final String columnName, final short operator, final short funcIdentifier,
			final int nextFieldConnector, final short grouping) {
		this.columnName = columnName;
		this.operator = operator;
		this.funcIdentifier = funcIdentifier;
		this.nextFieldConnector = nextFieldConnector;
		this.grouping = grouping;
		this.value = validateValue(value);
	}

	protected abstract T validateValue(T inputValue);

	protected abstract FieldUtil.PathConstructor<T, P> pathConstructor();

	protected P getPath() {
		return FieldUtil.toPath(columnName, pathConstructor());
	}

	/** the condition without a function */
	protected abstract BooleanExpression getExpression();

	/** the condition with the function of funcIdentifier applied */
	public BooleanExpression getCondition() {
		// An unlisted code, or a listed one whose hook a subclass left as is, ends in the same
		// exception.
		switch (funcIdentifier) {
			case -1:
				return getExpression();
			case 2:
				return getFuncLengthExpression();
			case 4:
				return getFuncUpperExpression();
			case 16:
				return getFuncBitAndExpression();
			default:
				throw unsupportedFunction();
		}
	}

	protected BooleanExpression getFuncLengthExpression() {
		throw unsupportedFunction();
	}

	protected BooleanExpression getFuncUpperExpression() {
		throw unsupportedFunction();
	}

	protected BooleanExpression getFuncBitAndExpression() {
		throw unsupportedFunction();
	}

	/**
	 * The exception is returned, not thrown, so each caller writes throw itself and the compiler
	 * sees that the method ends there.
	 */
	private WCRSQLInvalidValueException unsupportedFunction() {
		return new WCRSQLInvalidValueException(columnName, value, "Unsupported function identifier " + funcIdentifier);
	}

	public int getNextFieldConnector() {
		return nextFieldConnector;
	}

	public short getGrouping() {
		return grouping;
	}
}
