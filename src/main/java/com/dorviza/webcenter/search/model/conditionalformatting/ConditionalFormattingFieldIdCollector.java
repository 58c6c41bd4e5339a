/*
 * Gathers every field id that conditional-formatting rules read. It walks the cell rules and then
 * the row rules of a configuration, has each non-null condition visit this collector, and unions
 * the returned sets. Text, date, integer and float conditions return their own field id. When they
 * are not static they also return their value, which then names a second field. Enum conditions
 * add only their own field id. The collector keeps no state, so one instance can be reused.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;

import java.util.Collection;
import java.util.HashSet;

public class ConditionalFormattingFieldIdCollector implements ConditionVisitor<Collection<String>, Void> {
	
	public ConditionalFormattingFieldIdCollector() {
	}
	
	public Collection<String> getAllFieldIdsInConditionalFormatting(SearchConditionalFormattingConfiguration configuration) {
		// A HashSet merges ids shared by several rules. For example, a cell rule on a plus a row
		// rule comparing a with b gives {a, b}.
		Collection<String> fieldIds = new HashSet<>();
		
		for (SearchConditionalFormattingRule rule : configuration.getCellRules().getRules()) {
			Condition condition = rule.getCondition();
			// Rules without a condition add no ids.
			if (condition != null) {
				Collection<String> extraFieldIds = condition.visit(this, null);
				fieldIds.addAll(extraFieldIds);
			}
		}
		
		for (SearchConditionalFormattingRule rule : configuration.getRowRules().getRules()) {
			Condition condition = rule.getCondition();
			if (condition != null) {
				Collection<String> extraFieldIds = condition.visit(this, null);
				fieldIds.addAll(extraFieldIds);
			}
		}
		
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitTextCondition(TextCondition condition, Void data) {
		Collection<String> fieldIds = new HashSet<>();
		fieldIds.add(condition.getFieldId());
		// A static condition's value is a literal, so it is left out.
		if (!condition.isStatic()) {
			// right side is also field id
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}

		}
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitDateCondition(DateCondition condition, Void data) {
		Collection<String> fieldIds = new HashSet<>();
		fieldIds.add(condition.getFieldId());
		if (!condition.isStatic()) {
			// right side is also field id
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}

		}
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitIntegerCondition(IntegerCondition condition, Void data) {
		Collection<String> fieldIds = new HashSet<>();
		fieldIds.add(condition.getFieldId());
		if (!condition.isStatic()) {
			// right side is also field id
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}

		}
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitFloatCondition(FloatCondition condition, Void data) {
		Collection<String> fieldIds = new HashSet<>();
		fieldIds.add(condition.getFieldId());
		if (!condition.isStatic()) {
			// right side is also field id
			String value = condition.getValue();
			if (value != null) {
				fieldIds.add(value);
			}

		}
		return fieldIds;
	}
	
	@Override
	public Collection<String> visitEnumCondition(EnumCondition condition, Void data) {
		Collection<String> fieldIds = new HashSet<>();
		fieldIds.add(condition.getFieldId());
		return fieldIds;
	}
	
}
