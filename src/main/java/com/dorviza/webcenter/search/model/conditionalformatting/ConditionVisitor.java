/*
 * Declares one method per condition kind; each Condition subclass's visit calls its matching
 * method, passing D through and returning R.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

public interface ConditionVisitor<R, D> {
	
	public R visitTextCondition(TextCondition condition, D data);
	
	public R visitDateCondition(DateCondition condition, D data);
	
	public R visitIntegerCondition(IntegerCondition condition, D data);
	
	public R visitFloatCondition(FloatCondition condition, D data);
	
	public R visitEnumCondition(EnumCondition condition, D data);
	
}
