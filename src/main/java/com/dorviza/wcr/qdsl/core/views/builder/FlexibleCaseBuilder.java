/*
 * Builds a searched CASE expression step by step on Querydsl's CaseBuilder, so branches can be
 * added in a loop instead of one chained call. Calls must alternate when, then, when, then, and a
 * final otherwise returns the finished expression. The three fields record which Querydsl stage is
 * pending.
 */
package com.dorviza.wcr.qdsl.core.views.builder;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;

public class FlexibleCaseBuilder {
    
    /**
     * Holds the first WHEN until its THEN arrives, then is cleared once it becomes cases.
     */
    private CaseBuilder.Initial initial;
    private CaseBuilder.Cases cases;
    private CaseBuilder.CaseWhen wh;

	public FlexibleCaseBuilder when(final Predicate b) {
		if (cases!=null) {
			wh = cases.when(b);
		} else {
			initial = new CaseBuilder().when(b);
		}
		return this;
	}
	
	public FlexibleCaseBuilder then(final String value) {
		return then(Expressions.constant(value));
	}

	public FlexibleCaseBuilder then(final int value) {
		return then(Expressions.constant(value));
	}

	public FlexibleCaseBuilder then(final IPathProvider exp) {
		return then(exp.getPath());
	}

	/**
	 * Uses the pending WHEN, from initial first and then from wh. Calling then twice in a row, or
	 * before any when, throws IllegalStateException.
	 */
	public FlexibleCaseBuilder then(final Expression exp) {
		if (initial!=null) {
			cases = initial.then(exp);
			initial = null;
		} else
		if (wh!=null) {
			cases = wh.then(exp);
			wh = null;
		} else {
			throw new IllegalStateException();
		}
		return this;
	}
	
	public Expression otherwise(final String value) {
		return otherwise(Expressions.constant(value));
	}
	
	public Expression otherwise(final int value) {
		return otherwise(Expressions.constant(value));
	}

	public Expression otherwise(final Expression exp) {
		return cases.otherwise(exp);
	}
	
	public Expression otherwise(final IPathProvider exp) {
		return otherwise(exp.getPath());
	}
}
