package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;

/**
 * A named field of a statement together with the database's function names. The function
 * identifiers callers pass select these names: 0 concatenation, 1 contains-all wildcard, 2 length,
 * 3 substring, 4 upper, 5 to char, 6 to int, 7 to float, 8 to date, 9 count, 11 max, 12 min,
 * 14 not null, 15 distinct count, 16 bit and, 17 sum. -1 and unknown identifiers name no function.
 */
public class SimpleField implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final short NO_FUNCTION = -1;

	protected String funcConcatenation = "";
	protected String funcContainsAll = "";
	protected String funcLength = "";
	protected String funcSubstring = "";
	protected String funcUpper = "";
	protected String funcConvertToChar = "";
	protected String funcConvertToInt = "";
	protected String funcConvertToFloat = "";
	protected String funcConvertToDate = "";
	protected String funcCount = "";
	protected String funcDistinctCount = "";
	protected String funcMax = "";
	protected String funcMin = "";
	protected String funcNotNull = "";
	protected String funcBitAnd = "";
	protected String funcSum = "";
	protected String funcChar = "";

	protected String _field = null;
	protected short _funcIdentifier = NO_FUNCTION;

	public void setField(String field) {
		_field = field;
	}

	public String getField() {
		return _field;
	}

	public short getFuncIdentifier() {
		return _funcIdentifier;
	}

	public void setFuncIdentifier(short funcIdentifier) {
		_funcIdentifier = funcIdentifier;
	}

	public String getFuncIdentifierName(short funcIdentifier) {
		switch (funcIdentifier) {
		case 0:
			return funcConcatenation;
		case 1:
			return funcContainsAll;
		case 2:
			return funcLength;
		case 3:
			return funcSubstring;
		case 4:
			return funcUpper;
		case 5:
			return funcConvertToChar;
		case 6:
			return funcConvertToInt;
		case 7:
			return funcConvertToFloat;
		case 8:
			return funcConvertToDate;
		case 9:
			return funcCount;
		case 11:
			return funcMax;
		case 12:
			return funcMin;
		case 14:
			return funcNotNull;
		case 15:
			return funcDistinctCount;
		case 16:
			return funcBitAnd;
		case 17:
			return funcSum;
		default:
			return "";
		}
	}

	/**
	 * The field, wrapped in its function when one is set. Names that end in an open call, such as
	 * "COUNT(DISTINCT " or "CONVERT(int,", take the field and a closing parenthesis; the others
	 * are called with the field in parentheses.
	 */
	protected String getSql() {
		String name = getFuncIdentifierName(_funcIdentifier);
		if (name.isEmpty()) {
			return _field;
		}
		if (name.endsWith("(") || name.endsWith(",") || name.endsWith(" ")) {
			return name + _field + ")";
		}
		return name + "(" + _field + ")";
	}
}
