package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;

/**
 * Base for typed conditions. eval tests one item, and visit dispatches to the matching
 * ConditionVisitor method.
 */
public abstract class Condition extends SearchDataEntry {
	
	private static final long serialVersionUID = 1L;
	
	Condition(String fieldId) {
		super(fieldId);
	}
	
	public abstract boolean eval(EvalContext evalContext);
	
	public abstract <R, D> R visit(ConditionVisitor<R, D> evaluator, D data);
	
}
