/*
 * Provides the database's current timestamp as an expression, with a less-than comparison against
 * a timestamp column.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.interfaces.IExpressionProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.DateTimeExpression;
import com.querydsl.core.types.dsl.Expressions;

import java.util.Date;

public class CurrentDate implements IExpressionProvider<Date> {

	private final DateTimeExpression<Date> expression = Expressions.currentTimestamp();

    @Override
	public Expression<Date> getExpression() {
		return expression;
	}

	public BooleanExpression lt(final TimestampColumn right) {
		// A raw cast lets the column's path be compared with the Date-typed expression; the result
		// reads current timestamp < column.
		Path<Date> p = (Path) right.getPath();
		return expression.lt(p);
	}

}
