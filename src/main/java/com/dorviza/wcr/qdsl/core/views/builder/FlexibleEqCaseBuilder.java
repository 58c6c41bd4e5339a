/*
 * Builds a simple CASE expression on Querydsl's CaseForEqBuilder, comparing the constructor's
 * expression with each when value. The first when creates the builder, later ones open branches on
 * the accumulated cases, and then attaches a result to the latest pending branch. otherwise closes
 * the chain and returns the expression.
 */
package com.dorviza.wcr.qdsl.core.views.builder;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.CaseForEqBuilder;
import com.querydsl.core.types.dsl.Expressions;

public class FlexibleEqCaseBuilder {
    
    private CaseForEqBuilder initial;
    private CaseForEqBuilder.Cases cases;
    private CaseForEqBuilder.CaseWhen wh;
    private Expression ex;
    
    public FlexibleEqCaseBuilder(Expression ex) {
    	this.ex = ex;
    }

	/**
	 * With no cases yet, the value starts the builder; once cases exist, each value opens a new
	 * pending branch in wh.
	 */
	public FlexibleEqCaseBuilder when(final Expression e) {
		if (cases!=null) {
			wh = cases.when(e);
		} else 
		if (initial==null) {
			initial = new CaseForEqBuilder(ex, e);
		}
		return this;
	}
	
	public FlexibleEqCaseBuilder then(final IPathProvider exp) {
		return then(exp.getPath());
	}

	/**
	 * A pending wh takes precedence; otherwise the result belongs to the first branch held by
	 * initial.
	 */
	public FlexibleEqCaseBuilder then(final Expression e) {
		if (wh!=null) {
			cases = wh.then(e);
		} else {
			cases = initial.then(e);
		}
		return this;
	}
	
	public FlexibleEqCaseBuilder then(final String value) {
		return then(Expressions.constant(value));
	} 
	

	public FlexibleEqCaseBuilder then(final int value) {
		return then(Expressions.constant(value));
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
