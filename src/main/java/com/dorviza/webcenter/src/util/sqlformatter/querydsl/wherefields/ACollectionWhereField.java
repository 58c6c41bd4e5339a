/*
 * Builds an IN or NOT IN condition from a column name, a value collection and a function code. The
 * constructor stores the codes and passes the collection through the subclass's validateValue.
 * getCondition then picks the plain expression or the UPPER hook, and getExpression resolves the
 * column through FieldUtil.toPath with the subclass's path constructor.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidValueException;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.SimpleExpression;

import java.util.Collection;

/**
 * A where condition testing a column against a set of values with IN or NOT IN.
 * funcIdentifier -1 is none and 4 UPPER.
 */
public abstract class ACollectionWhereField<T, P extends SimpleExpression<T> & com.querydsl.core.types.Path<T>> {

	public enum CollectionOperator {
		IN, NOT_IN
	}

	protected final String columnName;
	protected final CollectionOperator operator;
	protected final short funcIdentifier;
	protected final int nextFieldConnector;
	protected final short grouping;
	protected final Collection<T> value;

	/**
	 * validateValue is called here, before any subclass constructor body has run, so an override
	 * must not read subclass fields.
	 */
	protected ACollectionWhereField(final Collection<T> value, final String columnName, final CollectionOperator operator,
			final short funcIdentifier, final int nextFieldConnector, final short grouping) {
		this.columnName = columnName;
		this.operator = operator;
		this.funcIdentifier = funcIdentifier;
		this.nextFieldConnector = nextFieldConnector;
		this.grouping = grouping;
		this.value = validateValue(value);
	}

	protected abstract Collection<T> validateValue(Collection<T> inputValue);

	protected abstract FieldUtil.PathConstructor<T, P> pathConstructor();

	protected P getPath() {
		return FieldUtil.toPath(columnName, pathConstructor());
	}

	protected BooleanExpression getExpression() {
		return operator == CollectionOperator.IN ? getPath().in(value) : getPath().notIn(value);
	}

	/** the condition with the function of funcIdentifier applied */
	public BooleanExpression getCondition() {
		// Any code other than -1 and 4 throws WCRSQLInvalidValueException, carrying the column,
		// the values and the code.
		switch (funcIdentifier) {
			case -1:
				return getExpression();
			case 4:
				return getFuncUpperExpression();
			default:
				throw new WCRSQLInvalidValueException(columnName, value, "Unsupported function identifier " + funcIdentifier);
		}
	}

	/**
	 * By default UPPER is refused with the same exception. A dialect opts in by overriding this,
	 * as the SQL Server factory does by returning the plain expression.
	 */
	protected BooleanExpression getFuncUpperExpression() {
		throw new WCRSQLInvalidValueException(columnName, value, "Unsupported function identifier " + funcIdentifier);
	}

	public int getNextFieldConnector() {
		return nextFieldConnector;
	}

	public short getGrouping() {
		return grouping;
	}
}
