/*
 * Extends Querydsl's Coalesce with a not-equal comparison that builds a plain NE boolean operation
 * between the COALESCE(...) and the right side. The path-provider overload unwraps the provider's
 * path first.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Coalesce;
import com.querydsl.core.types.dsl.Expressions;

public class CoalesceExpression extends Coalesce {

	private static final long serialVersionUID = 1L;

	public CoalesceExpression(final Expression... exprs) {
		super(exprs);
	}

	public BooleanExpression ne(Expression right) {
		return Expressions.booleanOperation(Ops.NE, this, right);
	}

	public BooleanExpression ne(IPathProvider<?> right) {
		return ne(right.getPath());
	}

}
