/*
 * Decides whether a conditional formatting rule on a whole-number field holds, comparing the
 * field's values as longs with either a fixed number or another field's values. fromValueData
 * fills operator, value and the static flag, and eval and toValueData both read the operator it
 * sets, so an entry is read before it is evaluated or written. New, empty entries come from the
 * generator at the end of the file.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Compares values as whole numbers. It matches when any non-blank left value and any non-blank right
 * value satisfy the operator.
 */
public class IntegerCondition extends Condition {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The two emptiness operators only test whether the field has any values; the other five
	 * compare numbers through evalImpl.
	 */
	private enum INTEGER_OPERATOR {
		IS_EMPTY,
		IS_NOT_EMPTY,
		IS_SMALLER_THAN,
		IS_SMALLER_OR_EQUAL_THAN,
		IS_EQUAL_TO,
		IS_LARGER_THAN,
		IS_LARGER_OR_EQUAL_THAN
	}
	
	private INTEGER_OPERATOR operator;
	private String value;
	/**
	 * When true, value is the literal number to compare with; when false, value is the id of
	 * another field whose values are compared.
	 */
	private boolean isStatic;
	
	IntegerCondition(String fieldId) {
		super(fieldId);
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String newValue) {
		value = newValue;
	}
	
	public boolean isStatic() {
		return isStatic;
	}
	
	public boolean eval(EvalContext evalContext) {
		Collection<String> leftFieldValues = evalContext.getFieldValues(getFieldId());
		// The emptiness tests look at the size of the collection, so a field holding only a blank
		// value counts as not empty, although the comparisons below skip it.
		if (operator == INTEGER_OPERATOR.IS_EMPTY) {
			return leftFieldValues.isEmpty();
		}else if (operator == INTEGER_OPERATOR.IS_NOT_EMPTY) {
			return !leftFieldValues.isEmpty();
		}else if (!leftFieldValues.isEmpty()) {
			Collection<String> rightFieldValues;
			if (isStatic) {
				// The fixed value is wrapped in a one-element list so that both cases share the
				// loops below.
				rightFieldValues = getStaticValues(value);
			} else {
				rightFieldValues = evalContext.getFieldValues(value);
			}
			
			// For example, left values "3", "" and "12" with the static value "10" and
			// IS_LARGER_THAN: "3" fails, "" is skipped, and "12" gives true.
			for (String leftFieldValue : leftFieldValues) {
				if (!StringUtils.checkForValue(leftFieldValue)) {
					continue;
				}
				// Values must parse as whole numbers, such as "42". Other text throws
				// NumberFormatException.
				long leftValue = Long.parseLong(leftFieldValue);
				for (String rightFieldValue : rightFieldValues)
				{
					if (!StringUtils.checkForValue(rightFieldValue)) {
						continue;
					}
					long rightValue = Long.parseLong(rightFieldValue);
					if (evalImpl(leftValue, rightValue)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private Collection<String> getStaticValues(String value) {
		Collection<String> result = new ArrayList<>();
		result.add(value);
		return result;
	}
	
	/**
	 * IS_EQUAL_TO compares the parsed numbers, so "7" and "007" match.
	 */
	private boolean evalImpl(long leftValue, long rightValue) {
		switch (operator) {
			case IS_SMALLER_THAN:
				return leftValue < rightValue;
				
			case IS_SMALLER_OR_EQUAL_THAN:
				return leftValue <= rightValue;
				
			case IS_EQUAL_TO:
				return leftValue == rightValue;
				
			case IS_LARGER_THAN:
				return leftValue > rightValue;
				
			case IS_LARGER_OR_EQUAL_THAN:
				return leftValue >= rightValue;
				
			default:
				throw new IllegalStateException("Invalid operator "+ operator);
		}
	}
	
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// The operator is written by its enum name, which fromValueData reads back with valueOf.
		data.setValue("operator", operator.name());
		data.setValue("value", value);
		data.setValue("static", "" + isStatic);
	}
	
	/**
	 * operator must be an exact INTEGER_OPERATOR name. "static" is false unless it is "true",
	 * ignoring case.
	 */
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		operator = INTEGER_OPERATOR.valueOf(data.getValue("operator"));
		value = data.getValue("value");
		isStatic = Boolean.parseBoolean(data.getValue("static"));
	}
	
	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data) {
		return visitor.visitIntegerCondition(this, data);
	}
	
	/**
	 * ConditionType.INTEGER hands out this generator, and its makeCondition uses it to create
	 * empty conditions.
	 */
	public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>() {
		@Override
		public Condition make(String fieldid) {
			return new IntegerCondition(fieldid);
		}
	};
	
}
