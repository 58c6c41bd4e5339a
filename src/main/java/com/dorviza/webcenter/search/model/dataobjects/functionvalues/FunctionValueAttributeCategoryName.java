/*
 * Carries one attribute category id as an immutable function value until a resolver passed to
 * RFDataValue.resolve handles it; fromId is the only way to build one.
 */
package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;

/**
 * The name of an attribute category, looked up by its id.
 */
public class FunctionValueAttributeCategoryName implements FunctionValue {

	private static final long serialVersionUID = 1L;

	public final String attributeCategoryId;

	private FunctionValueAttributeCategoryName(String attributeCategoryId) {
		this.attributeCategoryId = attributeCategoryId;
	}

	public static FunctionValueAttributeCategoryName fromId(String attributeCategoryId) {
		return new FunctionValueAttributeCategoryName(attributeCategoryId);
	}
}
