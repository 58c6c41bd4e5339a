/*
 * Integer number expression wrapping a constant, so numeric DSL methods can be applied to a
 * literal.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.querydsl.core.types.Constant;
import com.querydsl.core.types.Visitor;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;

import jakarta.annotation.Nullable;

public class ConstantNumberExpression extends NumberExpression<Integer> {

	private static final long serialVersionUID = 1220768215234001828L;

	public ConstantNumberExpression(final int constant) {
		super(Expressions.constant(constant));
	}

	@Nullable
	@Override
	public <R, C> R accept(Visitor<R, C> v, @Nullable C context) {
        // Visitors see the wrapped Constant, so the value is rendered as a constant. The cast
        // holds because the constructor always passes one.
        return v.visit((Constant<?>) mixin, context);
	}
}
