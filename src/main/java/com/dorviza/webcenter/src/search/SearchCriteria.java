/*
 * Holds one search condition: a field name and optional alias, a value, integer type and operator
 * codes, date and time parts kept as strings, an optional set of lookup values, a tokenization
 * override and an optional list of nested criteria. Fields are set and read through plain
 * accessors with no validation, so any int is accepted as a type or operator. deepCopy clones the
 * whole tree of nested criteria, and compareTo orders by field name and then by operator code.
 */
package com.dorviza.webcenter.src.search;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Vector;

public class SearchCriteria implements Serializable, Comparable<SearchCriteria> {
    private static final long serialVersionUID = -7324021404178352819L;
    
    /**
     * Allows overriding the "isTokenized" search flag; "Unknown" keeps the default behaviour.
     */
    public enum Tokenized {
        Unknown,
        Yes,
        No;
    }
    
    /**
     * Type codes for _type; UNKNOWN_TYPE (-1) is the default until setType is called.
     */
    public static final int UNKNOWN_TYPE = -1;
    public static final int TEXT_TYPE = 1;
    public static final int INT_TYPE = 2;
    public static final int FLOAT_TYPE = 3;
    public static final int DATE_TYPE = 4;
    public static final int LOGICAL_OR_TYPE = 5;
    public static final int LOGICAL_AND_TYPE = 6;
    public static final int EXTENDED_PROJECT_MAP_TYPE = 7;
    
    /**
     * Operator codes for _operator, which defaults to UNKNOWN_OP (-1).
     */
    public static final int UNKNOWN_OP = -1;
    public static final int EQ_OP = 1;
    public static final int GT_OP = 2;
    public static final int LT_OP = 3;
    public static final int OR_OP = 4;
    public static final int AND_OP = 5;

    protected String _fieldName = null;
    protected String _value = null;
    protected int _type = SearchCriteria.UNKNOWN_TYPE;
    protected int _operator = SearchCriteria.UNKNOWN_OP;
    protected String _day = null;
    protected String _month = null;
    protected String _year = null;
    protected String _timezone = null;
    protected Vector<SearchCriteria> _operands = null;
    /**
     * Starts null; setLookup stores the caller's set itself, so later changes to that set are seen
     * here.
     */
    protected HashSet<String> _lookup = null;
    protected String _hour = null;
    protected String _minute = null;
    protected String _fieldNameAlias = null;
    protected Tokenized _isTokenized = Tokenized.Unknown;

    public SearchCriteria deepCopy() {
        SearchCriteria copy = new SearchCriteria();
        copy._fieldName = _fieldName;
        copy._fieldNameAlias = _fieldNameAlias;
        copy._value = _value;
        copy._type = _type;
        copy._operator = _operator;
        copy._year = _year;
        copy._month = _month;
        copy._day = _day;
        copy._hour = _hour;
        copy._minute = _minute;
        copy._timezone = _timezone;
        copy._isTokenized = _isTokenized;
        // The lookup gets a new HashSet, so adding to the copy's set does not change the source;
        // strings are immutable and can be shared.
        copy._lookup = (_lookup == null) ? null : new HashSet<String>(_lookup);
    
        // Each nested criterion is copied recursively, so the copy owns a separate tree at every
        // level; a null operand list stays null rather than becoming empty.
        if (_operands != null) {
            copy._operands = new Vector<SearchCriteria>();
            for (SearchCriteria operand : _operands) {
                copy._operands.add(operand.deepCopy());
            }
        }
        return copy;
    }
    
    public String getDay() {
        return _day;
    }

    public String getFieldName() {
        return _fieldName;
    }
    
    public String getFieldNameAlias() {
        return _fieldNameAlias;
    }
    
    public String getMonth() {
        return _month;
    }
    
    public int getOperator() {
        return _operator;
    }
    
    public String getTimezone() {
        return _timezone;
    }
    
    public int getType() {
        return _type;
    }
    
    public String getValue() {
        return _value;
    }
    
    public String getYear() {
        return _year;
    }
    
    /**
     * Returns the live list, not a copy, so a caller that modifies it changes this criterion.
     */
    public Vector<SearchCriteria> getOperands() {
        return _operands;
    }

    public HashSet<String> getLookup() {
        return _lookup;
    }
    
    public Tokenized getOverrideIsTokenized() {
        return _isTokenized;
    }

    public String getHour() {
        return _hour;
    }

    public String getMinute() {
        return _minute;
    }

    public void setHour(String hour) {
        _hour = hour;
    }

    public void setMinute(String minute) {
        _minute = minute;
    }

    public void setDay(String day) {
        _day = day;
    }

    public void setFieldName(String fieldName) {
        _fieldName = fieldName;
    }
    
    public void setFieldNameAlias(String fieldNameAlias) {
        _fieldNameAlias = fieldNameAlias;
    }
    
    public void setMonth(String month) {
        _month = month;
    }

    public void setOperator(int operator) {
        _operator = operator;
    }

    public void setTimezone(String timezone) {
        _timezone = timezone;
    }

    public void setType(int type) {
        _type = type;
    }

    public void setValue(String value) {
        _value = value;
    }

    public void setYear(String year) {
        _year = year;
    }
    
    public void setOperands(Vector<SearchCriteria> operands) {
        _operands = operands;
    }

    public void setLookup(HashSet<String> lookup) {
        _lookup = lookup;
    }
    
    public void setOverrideIsTokenized(Tokenized isTokenized) {
        _isTokenized = isTokenized;
    }

	@Override
	public int compareTo(SearchCriteria o) {
		// Both field names must be non-null. Equal names fall back to the operator code:
		// ("status", EQ_OP=1) against ("status", GT_OP=2) gives Integer.compare(1, 2) = -1, so EQ
		// sorts first; different names order by String.compareTo and the operator is ignored.
		if(_fieldName.equals(o._fieldName)){
			return Integer.compare(_operator, o._operator);
		}else{
			return _fieldName.compareTo(o._fieldName);
		}
	}
}
