package com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags for the query DSL exceptions. Each tag is built from a key and a message, and the
 * numbered placeholders in a message are positional. Changing a message's placeholders therefore
 * changes which arguments its callers must supply, in which order.
 */
class QueryDSLErrorTags extends ErrorTag {

	/**
	 * Needed because the ErrorTag superclass is serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * When using begin grouping, always end grouping must be used too
	 */
	final static ErrorTag MISSING_END_GROUPING = makeErrorTag("MISSING_END_GROUPING","Query with missing End Grouping");
	/**
	 * At least one field in join must have a begin grouping
	 */
	final static ErrorTag MISSING_BEGIN_GROUPING = makeErrorTag("MISSING_BEGIN_GROUPING","Query with missing Begin Grouping");
	/**
	 * Some joins had to many fields for the range of the wherefields
	 */
	final static ErrorTag MISSING_JOIN_FIELDS = makeErrorTag("MISSING_JOIN_FIELDS","Query with missing Join fields");
	/**
	 * A function was used with an unknown Operator
	 */
	final static ErrorTag UNKNOWN_OPERATOR = makeErrorTag("UNKNOWN_OPERATOR","Used unknown operator of type {0} with value {1}");
	/**
	 * A function was used with an unknown Function identifiers
	 */
	final static ErrorTag UNKNOWN_FUNCTION = makeErrorTag("UNKNOWN_FUNCTION","Used unknown function of type {0} with value {1}");
	/**
	 * The queried columnname is invalid
	 */
	final static ErrorTag INVALID_COLUMN_NAME = makeErrorTag("INVALID_COLUMN_NAME","The name of column {0} is invalid");
	/**
	 * The used value is invalid
	 */
	final static ErrorTag INVALID_VALUE = makeErrorTag("INVALID_VALUE","Invalid value for column {0}: {1} ({2})");
	/**
	 * The used function is invalid/not supported for the given wherefield
	 */
	final static ErrorTag INVALID_FUNCTION = makeErrorTag("INVALID_FUNCTION","The {0} wherefield does not support fuction identifier {1}");
	/**
	 * The used operator is invalid/not supported for the given function
	 */
	final static ErrorTag INVALID_OPERATOR_FUNCTION_COMBINATION = makeErrorTag("INVALID_OPERATOR_FUNCTION_COMBINATION","When using the Operator {0} the function identifier {1} must be used (actual: operator - {2}, func identifier - {3})");
	/**
	 * Unexpected usage of the whereField detected
	 */
	final static ErrorTag INVALID_WHEREFIELD_USAGE = makeErrorTag("INVALID_WHEREFIELD_USAGE","The {0} wherefield cannot be used in this way (details: {1})");
	/**
	 * The given operator cannot be used with the given field
	 */
	final static ErrorTag INVALID_OPERATOR_FIELD_COMBINATION = makeErrorTag("INVALID_OPERATOR_FIELD_COMBINATION","Invalid use of Operator {0} for field {1}");
	/**
	 * The given not usage is invalid
	 */
	final static ErrorTag INVALID_NOT_USAGE = makeErrorTag("INVALID_NOT_USAGE","Invalid use of NotWhereField, the field after the NotWhereField must use beginGrouping");
	/**
	 * The given type cannot be used in this way
	 */
	final static ErrorTag INVALID_TYPE_USAGE = makeErrorTag("INVALID_TYPE_USAGE","Invalid use of the type {0}: {1}");
}
