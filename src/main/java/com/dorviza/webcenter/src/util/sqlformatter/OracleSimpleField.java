/*
 * Fills a SimpleField's inherited function-name fields with Oracle SQL names; the constructor
 * applies this to itself, and the package-visible static helper can apply it to any SimpleField.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;

/**
 * Subclass for SimpleField
 */
public class OracleSimpleField extends SimpleField implements Serializable {

	public OracleSimpleField() {
		setOracleFields(this);
	}
	static void setOracleFields(SimpleField field) {
		field.funcConcatenation = "||";
		field.funcContainsAll = "%";
		field.funcLength = "LENGTH";
		field.funcSubstring = "SUBSTR";
		field.funcUpper = "UPPER";
		field.funcConvertToChar = "TO_CHAR(";
		field.funcConvertToInt = "TO_NUMBER(";
		field.funcConvertToFloat = "TO_NUMBER(";
		field.funcCount = "COUNT";
		// Like the conversion and NVL names, this value already ends with an open parenthesis,
		// unlike COUNT.
		field.funcDistinctCount = "COUNT(DISTINCT ";
		field.funcNotNull = "NVL(";
		field.funcMax = "MAX";
		field.funcMin = "MIN";
		field.funcBitAnd = "BITAND";
		field.funcSum = "SUM";
	}
}
