package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;

import java.util.Collection;

/**
 * Base for typed conditions. eval tests one item, and visit dispatches to the matching
 * ConditionVisitor method.
 */
public abstract class Condition extends SearchDataEntry {
	
	private static final long serialVersionUID = 1L;
	
	/** The value key read from the field's values in place of the field's own value key. */
	private String overruleKey;
	
	Condition(String fieldId) {
		super(fieldId);
	}
	
	public String getOverruleKey() {
		return overruleKey;
	}
	
	public void setOverruleKey(String overruleKey) {
		this.overruleKey = overruleKey;
	}
	
	/** True when the field has no value, or only empty ones. */
	protected static boolean isEmptyValue(Collection<String> values) {
		for (String value : values) {
			if (value != null && !value.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	public abstract boolean eval(EvalContext evalContext);
	
	public abstract <R, D> R visit(ConditionVisitor<R, D> evaluator, D data);
	
}
