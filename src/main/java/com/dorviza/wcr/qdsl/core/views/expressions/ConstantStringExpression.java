/*
 * String expression over a constant that also keeps the raw string for getValue and offers add as
 * a concatenation shortcut.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Constant;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Visitor;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;

import jakarta.annotation.Nullable;

public class ConstantStringExpression extends StringExpression {

	private static final long serialVersionUID = 1220768215234001828L;

	private final String value;

	public ConstantStringExpression(final String constant) {
		super(Expressions.constant(constant));
		value = constant;
	}

	public StringExpression add(IPathProvider<String> path) {
		return add(path.getPath());
	}

	/**
	 * Delegates to StringExpression.append, so a constant "A-" with a path p yields the
	 * concatenation of "A-" followed by p.
	 */
	public StringExpression add(Expression<String> str) {
		return super.append(str);
	}

	@Nullable
	@Override
	public <R, C> R accept(Visitor<R, C> v, @Nullable C context) {
        // Visitors get the wrapped Constant rather than this wrapper, so it serializes like a
        // plain constant.
        return v.visit((Constant<?>) mixin, context);
	}

	public String getValue() {
		return value;
	}
}
