package com.dorviza.wcr.qdsl.core.views.expressions;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.Expressions;

/**
 * View path must extend this one
 */
public abstract class ABaseCTE extends WRelationalPath<ABaseCTE> {

	private static final long serialVersionUID = 1L;

	/**
	 * The table name also becomes the path alias, through WRelationalPath's two-argument
	 * constructor.
	 */
	protected ABaseCTE(final Class<? extends ABaseCTE> type, final String table) {
		super(type, table);
	}

	/**
	 * Create select SQL statement that will be recognized as this view in CTE
	 */
	public abstract WCRQuery<?> select();

	/**
	 * Gives the source column the view column's name, so the CTE body's output matches this view's
	 * columns.
	 */
	protected <Q> Expression<Q> col(IPathProvider<Q> src, final IPathProvider<Q> alias) {
		return Expressions.as(src.getPath(), alias.getPath());
	}

	protected <Q> Expression<Q> val(Q val, final IPathProvider<Q> alias) {
		// Emits a constant under the view column's name.
		return Expressions.constantAs(val, alias.getPath());
	}

	protected <Q> Expression<Q> expr(Expression<Q> expr, final IPathProvider<Q> alias) {
		return Expressions.as(expr, alias.getPath());
	}
}
