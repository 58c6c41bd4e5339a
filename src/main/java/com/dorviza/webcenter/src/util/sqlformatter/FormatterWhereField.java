/*
 * Turns one WHERE-clause condition into an SQL fragment. getSql switches first on the field type
 * in _type and then on the operator code in _primaryOp, and hands each case to a builder method.
 * Numeric and timestamp types go through getNumericSql and getOperatorClause. String, ID and
 * statement types go through the LIKE, comparison and IN builders, which run the value through
 * doubleUpQuote and the charset converter. Set types expand a Vector held in _object into an IN
 * list. The operator codes in the nested classes overlap in number, so an operator is only
 * meaningful together with the type, and _grouping and _nextFieldConnector are only stored here
 * for the caller.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.StringHelper;

import java.io.Serializable;
import java.util.Vector;

/**
 * Extends FormatterField, which, directly or through its ancestors, supplies _type, _object,
 * _dbCharset, getField, getFieldValue, the func* names and the function identifier used
 * throughout; none of them are declared in this class.
 */
public class FormatterWhereField extends FormatterField implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * <p>String SQL formatting flag.  NO proceeding LIKE wildcard character.</p>
     */
    protected String likeOne   = "";
    /**
     * <p>String SQL formatting flag.  Wildcard character for Like statement method.</p>
     */
    protected String likeAll   = "%";
    /**
     * Holds string likeNode for format field.
     */
    protected String      likeNode = "";
    /**
     * <p>Vector of wildcard characters for replacing with
     * the SQL wildcardOne and wildcardAll characters. </p>
     */
    protected Vector wildCharList = new Vector();
    /**
     * Holds string escapeChar for format field.
     */
    protected String      escapeChar       = "";
    /**
     * <p>String SQL formatting flag.  Wildcard character for filter method.</p>
     */
    protected static final String wildcardAll = "*";
    /**
     * <p>String SQL formatting flag.  One proceeding LIKE wildcard character.</p>
     */
    protected static final String wildcardOne= "?";

    private static final int NONE = 0;

    /* Inner class Value Members */

    public class NumberOperators
    {
        /**
         * <p>Numeric Operator for Equal to.</p>
         */
        public static final short EQUALS           = 1;
        /**
         * <p>Numeric Operator for Less than.</p>
         */
        public static final short LESSTHAN         = 2;
        /**
         * <p>Numeric Operator for Greater than.</p>
         */
        public static final short GREATERTHAN     = 3;
        /**
         * <p>Numeric Operator for Greater than or EqualTo.</p>
         */
        public static final short GREATERTHANEQUALTO = 4;
        /**
         * <p>Numeric Operator for Less than or EqualTo.</p>
         */
        public static final short LESSTHANEQUALTO   = 5;
        /**
         * <p>Numeric Operator for Not Equal To.</p>
         */
        public static final short NOTEQUAL          = 6;

        /**
         * <p>Numeric Operator for Bit-wise and Equal To.</p>
         */
        public static final short BITANDEQUAL          = 7;

    }

    /**
     * Codes read from _primaryOp by the STRING, ID and STATEMENT branches of getSql, and not every
     * branch honours every code. CONTAINS_DELETED is handled only for STATEMENT fields, ISNULL
     * only for STRING fields, and STATEMENT knows EQUALS as its only other code.
     */
    public class StringOperators
    {
        /**
         * <p>String Operator specifies that the string must
         * match the specified string exactly.</p>
         */
        public static final short EQUALS  = 1;
        /**
         * <p>String Operator specifies that the first characters
         * in the value must be the same as the specified string.</p>
         */
        public static final short BEGINSWITH = 2;
        /**
         * <p>String Operator specifies that the last characters in
         * the value must be the same as the specified string.</p>
         */
        public static final short ENDSWITH = 3;
        /**
         * <p>String Operator specifies that the value must contain
         * the specified string.</p>
         */
        public static final short CONTAINS = 4;

        /**
         * <p>String Operator specifies that the value must be lesser than
         * the specified string.</p>
         */
        public static final short LESSTHAN = 5;

        /**
         * <p>String Operator specifies that the value must be greater than
         * the specified string.</p>
         */
        public static final short GREATERTHAN = 6;

        /**
         * <p>String Operator specifies that the values should
         * begins with the specified string and should not
         * consider those value which contains specified string
         * in sub-tree nodes.</p>
         */
        public static final short BEGINSNODE  = 7;

        /**
         * <p>String Operator specifies that the values should
         * ends with the specified string and should not
         * consider those value which contains specified string
         * in sub-tree nodes.</p>
         */
        public static final short ENDSNODE    = 8;

        /**
         *<p>String Operator specifies that the values should
         * be present in the list specified in this parameter
         * string.</p>
         */
        public static final short IN = 9;

        /**
         * <p>String Operator specifies that the string is a filter
         * pattern using the * and ? wildcards.</p>
         */
        public static final short FILTER  = 10;

        /**
         * <p>String Operator specifies that this SR string doesn't Equal
         * to specified string.</p>
         */
        public static final short NOTEQUAL = 11;

        /**
         * <p>String Operator specifies that the values start with the
         * specified string followed by CHAR(169).</p>
         */
        public static final short CONTAINS_DELETED = 12;

        /**
         *<p>String Operator specifies that the values should
         * not be present in the list specified in this parameter
         * string.</p>
         */
        public static final short NOT_IN = 13;

        /**
         * <p>String Operator specifies that the value must not contain
         * the specified string.</p>
         */
        public static final short NOTCONTAINS = 14;

        /**
         * <p>String Operator specifies that the value is null
         * (ignore specified string).</p>
         */
        public static final short ISNULL = 15;

        /**
         * <p>Pattern Matching method.
         * NotBeginsWith.</p>
         *
         * <p>Syntax:
         * <p>  (field)  NOT LIKE input%
         */
        public static final short NOTBEGINSWITH = 16;
    }

    /**
     * EQUALS through LESSTHANEQUALTO carry the same numbers as in NumberOperators, which is what
     * lets TIMESTAMP fields share the numeric path in getSql and getOperatorClause.
     */
    public class TimestampOperators
    {
        /**
         * <p>Timestamp Operator for Equal to.</p>
         */
        public static final short EQUALS           = 1;
        /**
         * <p>Timestamp Operator for Less than.</p>
         */
        public static final short LESSTHAN         = 2;
        /**
         * <p>Timestamp Operator for Greater than.</p>
         */
        public static final short GREATERTHAN      = 3;
        /**
         * <p>Timestamp Operator for Greater than or EqualTo.</p>
         */
        public static final short GREATERTHANEQUALTO = 4;
        /**
         * <p>Timestamp Operator for Less than or EqualTo.</p>
         */
        public static final short LESSTHANEQUALTO   = 5;
    }

    /**
     * Numbered differently from NumberOperators (NOTEQUAL is 2 here and 6 there), so a COLUMN
     * field must be given these codes. The COLUMN branch of getSql maps them to an operator and
     * writes _object after it unchanged.
     */
    public class ColumnOperators
    {
        /**
         * <p>Column Operator for Equal to.</p>
         */
        public static final short EQUALS           = 1;
        /**
         * <p>Column Operator for Not Equal to.</p>
         */
        public static final short NOTEQUAL           = 2;
        /**
         * <p>Column Operator for Less than.</p>
         */
        public static final short LESSTHAN         = 3;
        /**
         * <p>Column Operator for Greater than.</p>
         */
        public static final short GREATERTHAN      = 4;
        /**
         * <p>Column Operator for Greater than or EqualTo.</p>
         */
        public static final short GREATERTHANEQUALTO = 5;
        /**
         * <p>Column Operator for Less than or EqualTo.</p>
         */
        public static final short LESSTHANEQUALTO   = 6;
    }

    /**
     * Code for REGEX fields; getSql hands those fields to getRegexSql, which in this class reads
     * neither _primaryOp nor _object.
     */
    public class RegexOperators
    {
        /**
         * <p>Regex Operator for numeric values.</p>
         */
        public static final short ISNUMBER           = 1;
    }

    /**
     * Values meant for _grouping. The field's default of 0 equals NOGROUPING, and no method in
     * this class reads them when building SQL.
     */
    public class GroupFormatting
    {
        /**
         * <p>Grouping <br>
         * NOGROUPING      = 0 <br>
         * BEGINGROUPING   = 1 <br>
         * ENDGROUPING     = 2.</p>
         */
        public static final short NOGROUPING      = 0;
        public static final short BEGINGROUPING   = 1;
        public static final short ENDGROUPING     = 2;
        public static final short DEFAULTGROUPING = -1;
    }



    /**
     * The same number selects different operators depending on _type, e.g. 2 is LESSTHAN for
     * numbers, BEGINSWITH for strings and NOTEQUAL for columns. The default 0 matches no case in
     * any switch here, so an unset operator produces no operator text.
     */
    protected short _primaryOp = 0;
    /**
     * Logical connector to the following condition, kept only for the caller through its getter
     * and setter; getSql never emits it.
     */
    protected int _nextFieldConnector=1;

    /**
     * Only reachable through setGrouping and getGrouping; the GROUPING branch of getSql calls
     * getGroupingSQL and does not read this field.
     */
    protected short _grouping = 0;

    public static final String EXISTS = "Exists";

    public static final String NOT_EXISTS = "NOT EXISTS";


    /**
     * Only forwards the charset. Type, operator and value are set afterwards, and they must be set
     * before getSql gives a meaningful condition.
     */
    public FormatterWhereField(String dbCharset)
    {
        super(dbCharset);
    }

    /**
     * This sets the operator for the field.
     */
    public void setOperator(short operator)
    {
        // No check is made that the code belongs to the operator set matching the field's type; an
        // unknown code simply matches no case in getSql.
        _primaryOp =  operator;
    }

    public short getOperator()
    {
        return _primaryOp;
    }

    protected String getStringSetSql()
    {
        return getStringSetCommonSql(false);
    }

    protected String getNotInStringSetSql()
    {
        return getStringSetCommonSql(true);
    }

    /**
     * Builds "(field IN ( v1 ,  v2 ))", or the NOT IN form, from the Vector in _object. A null or
     * empty Vector yields an empty string, so the caller gets no condition at all instead of an
     * empty IN list. Every element must be a String, or the cast fails.
     */
    protected String getStringSetCommonSql(boolean notIn) {
        StringBuffer buf = new StringBuffer();
        if (null != _object)
        {
            if(((Vector)_object).size()>0)
            {
                buf.append("(").append(getField());

                if(notIn) {
                    buf.append(" NOT IN (");
                } else    {
                    buf.append(" IN (");
                }

                for(int i=0;i<((Vector)_object).size();i++)
                {
                    // A comma goes before every element except the first. Together with the spaces
                    // added around each value, two values come out as " a ,  b ".
                    if(0 != i)
                        buf.append(", ");

                    // Each element is passed to doubleUpQuote without upper-casing and then
                    // through the charset converter, the same order every single-value builder
                    // uses.
                    String tmp = StringUtils.doubleUpQuote((String)((Vector)_object).elementAt(i), false);
                    String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
                    buf.append(" ").append(strVal).append(" ");
                }
                buf.append("))");
            }
        }
        return buf.toString();
    }

    protected String getIntSetSql()
    {
        return getIntSetCommon(true);
    }

    protected String getNotIntSetSQL()
    {
        return getIntSetCommon(false);
    }

    /**
     * The flag here is "include", the opposite sense of notIn in the string version, so
     * getIntSetSql passes true and getNotIntSetSQL passes false. Elements are formatted by
     * getFieldValue rather than quoted. As in the string version, a null or empty Vector yields an
     * empty string.
     */
    private String getIntSetCommon(boolean include) {
        StringBuffer buf = new StringBuffer();
        if (null != _object)
        {
            if(((Vector)_object).size()>0)
            {
                buf.append("(").append(getField());
                if(!include) {
                    buf.append(" NOT");
                }
                buf.append(" IN (");
                for(int i=0;i<((Vector)_object).size();i++)
                {
                    if(0 != i)
                        buf.append(", ");
                    buf.append(getFieldValue(1,
                                             ((Vector)_object).elementAt(i)));
                }
                buf.append("))");
            }
        }
        return buf.toString();
    }

    /**
     * Used by STATEMENT and ID fields. It produces " = " followed by the quoted, converted value
     * and a trailing space, and never upper-cases. If the converter gives null or an empty string,
     * only the operator and spaces remain.
     */
    protected String getStringEqualsSql()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" = ");
        String tmp=StringUtils.doubleUpQuote((String)_object, false);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Unlike the equals overload, the flag goes straight into doubleUpQuote; every call in getSql
     * passes false.
     */
    protected String getStringNotEqualSql(boolean convertToUpper)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<> ");
        String tmp=StringUtils.doubleUpQuote((String)_object, convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();

    }

    /**
     * Overload used by the STRING branch. Upper-casing wraps the already quoted and converted
     * value in funcUpper, producing funcUpper + "(" + value + ")", instead of asking doubleUpQuote
     * to convert. The result starts with "=" and has no leading space.
     */
    protected String getStringEqualsSql(boolean convertToUpper)
    {

        StringBuffer buf = new StringBuffer();
        buf.append("=");
        String tmp=StringUtils.doubleUpQuote((String)_object, false);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);

        if(convertToUpper)
        {
            StringBuffer tmpBuffer = new StringBuffer();
            tmpBuffer.append(funcUpper);
            tmpBuffer.append("(");
            tmpBuffer.append(strVal);
            tmpBuffer.append(")");
            strVal=tmpBuffer.toString();
        }

        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }



    /**
     * Used for STATEMENT fields with CONTAINS_DELETED. It writes " LIKE " and the quoted value,
     * then uses funcConcatenation to join funcChar(169) and a literal likeAll pattern. The match
     * is therefore the value, then that character, then anything.
     */
    protected String getStringContainsDeletedSql()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");

        String tmp=StringUtils.doubleUpQuote((String)_object, false);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
        buf.append(strVal);

        buf.append(" ").append(funcConcatenation);
        buf.append(funcChar).append("(").append(169).append(")");
        buf.append(funcConcatenation).append("'").append(likeAll).append("' ");
        return buf.toString();
    }

    /**
     * Appends likeAll to the raw value before doubleUpQuote and the converter run, so the value ab
     * reaches them as ab%. The upper-case flag is handed to doubleUpQuote here rather than wrapped
     * in funcUpper.
     */
    protected String getStringBeginsWithSql(boolean convertToUpper)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");

        StringBuffer tmpValue=new StringBuffer((String)_object);
        tmpValue.append(likeAll);

        String tmp=StringUtils.doubleUpQuote(tmpValue.toString(), convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Reuses the begins-with builder: " NOT" followed by its " LIKE ..." reads " NOT LIKE ...".
     * Any change to the leading text of that builder changes this output too.
     */
    protected String getStringNotBeginsWithSql(boolean convertToUpper)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(" NOT").append(getStringBeginsWithSql(convertToUpper));
        return sb.toString();
    }

    /**
     * Same as the begins-with builder but with likeAll put in front, so ab becomes %ab before
     * quoting and conversion.
     */
    protected String getStringEndsWithSql(boolean convertToUpper)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");

        StringBuffer tmpValue=new StringBuffer(likeAll);
        tmpValue.append((String)_object);

        String tmp=StringUtils.doubleUpQuote(tmpValue.toString(), convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Puts likeAll on both sides of the value, so ab becomes %ab% before quoting and conversion.
     */
    protected String getStringContainsSql(boolean convertToUpper)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");

        StringBuffer tmpValue=new StringBuffer(likeAll);
        tmpValue.append((String)_object).append(likeAll);

        String tmp=StringUtils.doubleUpQuote(tmpValue.toString(), convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Builds the pattern exactly as the contains builder does, with " NOT LIKE " as the operator.
     */
    protected String getStringNotContainsSql(boolean convertToUpper)
    {

        StringBuffer buf = new StringBuffer();
        buf.append(" NOT LIKE ");
        StringBuffer tmpValue=new StringBuffer(likeAll);
        tmpValue.append((String)_object).append(likeAll);

        String tmp=StringUtils.doubleUpQuote(tmpValue.toString(), convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();

    }

    /**
     * Appends likeNode after the value instead of likeAll; both callers in getSql pass false for
     * the flag.
     */
    protected String getStringBeginNodeSql(boolean convertToUpper)
    {

        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");
        StringBuffer tmpValue=new StringBuffer((String)_object);
        tmpValue.append(likeNode);
        String tmp=StringUtils.doubleUpQuote(tmpValue.toString(), convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();

    }


    /**
     * End-anchored counterpart of the node begins builder: likeNode goes in front of the value. It
     * is likewise always called with false.
     */
    protected String getStringEndNodeSql(boolean convertToUpper)
    {

        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");
        StringBuffer tmpValue=new StringBuffer(likeNode);
        tmpValue.append((String)_object);
        String tmp=StringUtils.doubleUpQuote(tmpValue.toString(), convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }
    /**
     * Only the ID branch of getSql uses this. The whole _object string goes through doubleUpQuote
     * and the converter as one value between the parentheses.
     */
    protected String getStringInSql()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" IN ").append(" (");
        String tmp=StringUtils.doubleUpQuote((String)_object, false);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(") ");
        return buf.toString();
    }

    /**
     * NOT IN counterpart of getStringInSql, built the same way.
     */
    protected String getStringNotInSql()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" NOT IN ").append(" (");
        String tmp=StringUtils.doubleUpQuote((String)_object, false);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(") ");
        return buf.toString();
    }

    /**
     * Filter without upper-casing, as used by the ID branch.
     */
    protected String getStringFilterSql()
    {
        return getStringFilterSql(false);
    }

    /**
     * Turns a user pattern that uses * for any run of characters into a LIKE pattern with an
     * ESCAPE clause naming the backslash. doubleUpQuote runs first on the raw pattern and never
     * upper-cases; requested upper-casing is instead applied later by wrapping the result in
     * funcUpper.
     */
    protected String getStringFilterSql(boolean convertToUpper)
    {
        StringBuffer buf = new StringBuffer();

        String tmp=StringUtils.doubleUpQuote((String)_object, false);

        // The replacements below must keep their order. Backslashes are doubled first so the
        // escapes added next are not doubled again. A literal % is escaped before * is mapped to
        // %, otherwise the new wildcards would be escaped too. For a%b*, the % step gives a\%b*
        // and the * step gives a\%b%.
        if (tmp != null && tmp.length() > 0)
        {
            // Escape backslashes and SQL wildcards, then map the filter wildcards to SQL ones.
            tmp = StringHelper.replace(tmp, "\\", "\\\\");
            tmp = StringHelper.replace(tmp, likeAll, "\\" + likeAll);
            tmp = StringHelper.replace(tmp, likeOne, "\\" + likeOne);
            tmp = StringHelper.replace(tmp, wildcardAll, likeAll);
            tmp = StringHelper.replace(tmp, wildcardOne, likeOne);

            buf.append(" LIKE ");


        // cover an opening '[' so it is not read as the start of a bracket pattern

            if(tmp.length()>0)
            {
                tmp = StringUtils.coverOpenBracket(tmp);
                // Conversion runs after all escaping, so the converter sees the final pattern, and
                // the optional funcUpper wrap surrounds the converted text.
                tmp = getStringCharsetConverter(_dbCharset).createString(tmp);
                if(convertToUpper)
                {
                    StringBuffer tmpBuffer = new StringBuffer();
                    tmpBuffer.append(funcUpper);
                    tmpBuffer.append("(");
                    tmpBuffer.append(tmp);
                    tmpBuffer.append(")");
                    tmp=tmpBuffer.toString();
                }
            }

            buf.append(tmp);
            // Declares the backslash used by the escaping above as the LIKE escape character;
            // without the clause, whether \% means a literal % depends on the database.
            buf.append(" ESCAPE '\\' ");
        }
        else
        {
            buf.append(" LIKE ");
            // A null or empty pattern skips escaping and the ESCAPE clause and emits only " LIKE "
            // and the converted value.
            buf.append(getStringCharsetConverter(_dbCharset).createString(tmp));
        }

        return buf.toString();
    }

    /**
     * Plain "<" comparison on the quoted value. getSql always passes false here, for STRING and ID
     * fields alike, even when a function wraps the field.
     */
    protected String getStringLessThanSql(boolean convertToUpper)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("< ");
        String tmp=StringUtils.doubleUpQuote((String)_object, convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }
    /**
     * Counterpart of the less-than builder using " > ", likewise always called with false.
     */
    protected String getStringGreatherThanSql(boolean convertToUpper)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" > ");
        String tmp=StringUtils.doubleUpQuote((String)_object, convertToUpper);
        String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
        if(strVal!=null && strVal.length()>0)
            buf.append(strVal);
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Builds the function prefix, then (field), operator and value. With EQUALS and value 5 this
     * gives name(field)=5, where name comes from getFuncIdentifierName and the value from
     * getFieldValue. For BITANDEQUAL it becomes name((field)&5)<>0, which holds when any of the
     * masked bits are set.
     */
    protected String getNumericSql()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getFuncIdentifierName(getFuncIdentifier()));
        // The extra opening parenthesis is closed after the value, so the bitwise result and not
        // the field alone is compared with 0.
        if(_primaryOp == NumberOperators.BITANDEQUAL) {
            buf.append("(");
        }
        buf.append("(");
        buf.append(getField());
        buf.append(")");
        buf.append(getOperatorClause(_type, _primaryOp));
        buf.append(getFieldValue(_type, _object));
        if(_primaryOp == NumberOperators.BITANDEQUAL) {
            buf.append(")");
            buf.append(getOperatorClause(_type, NumberOperators.NOTEQUAL));
            buf.append("0");
        }
        return buf.toString();
    }

    protected String getStringIsNullSql()
    {
        return " IS NULL";
    }

    /**
     * An unknown _type yields an empty string. Inside the STRING and ID branches, an operator with
     * no case leaves only the field text, with no operator or value.
     */
    @Override
    public String getSql()
    {
        StringBuffer buf = new StringBuffer();

        switch(_type)
        {
            case Type.INT:
            case Type.FLOAT:
            case Type.DBL:
            case Type.TIMESTAMP:
            case Type.SHORT:
            {
                buf.append(getNumericSql());
                break;
            }

            case Type.STRING:
            {
                // A function identifier other than NO_FUNCTION is written in front of the field.
                // Identifier 4 also turns on upper-casing of the value, but only for the builders
                // that receive the flag.
                short functionField=getFuncIdentifier();

                boolean convertToUpper =false;
                if(functionField!=NO_FUNCTION)
                {
                    buf.append(getFuncIdentifierName(functionField));
                    if(functionField == 4)
                    {
                        convertToUpper = true;
                    }
                }
                // The field is always parenthesised, so it reads name(field) with a function and
                // (field) without one.
                buf.append("(");
                buf.append(getField());
                buf.append(")");
                // A null value becomes a null test instead of a comparison: NOTEQUAL gives "is not
                // null" and every other operator gives "is null".
                if (null == _object)
                {
                    if(_primaryOp == StringOperators.NOTEQUAL)
                        buf.append(" is not null");
                    else
                        buf.append(" is null");
                }
                else
                {
                    switch (_primaryOp)
                    {
                        case StringOperators.EQUALS:
                        {
                            buf.append(getStringEqualsSql(convertToUpper));
                            break;
                        }
                        case StringOperators.BEGINSWITH:
                        {
                            buf.append(getStringBeginsWithSql(convertToUpper));
                            break;
                        }
                        case StringOperators.ENDSWITH:
                        {
                            buf.append(getStringEndsWithSql(convertToUpper));
                            break;
                        }
                        case StringOperators.CONTAINS:
                        {
                            buf.append(getStringContainsSql(convertToUpper));
                            break;
                        }
                        // From here, the comparison, node and not-equal operators ignore
                        // convertToUpper and always pass false.
                        case StringOperators.LESSTHAN:
                        {
                            buf.append(getStringLessThanSql(false));
                            break;
                        }
                        case StringOperators.GREATERTHAN:
                        {
                            buf.append(getStringGreatherThanSql(false));
                            break;
                        }

                        case StringOperators.BEGINSNODE:
                        {
                            buf.append(getStringBeginNodeSql(false));
                            break;
                        }
                        case StringOperators.ENDSNODE:
                        {
                            buf.append(getStringEndNodeSql(false));
                            break;
                        }
                        case StringOperators.IN:
                        {
                            buf.append(" IN (");
                            buf.append((String) _object).append(") ");
                            break;
                        }
                        case StringOperators.FILTER:
                        {
                            buf.append(getStringFilterSql(convertToUpper));
                            break;
                        }
                        case StringOperators.NOTEQUAL:
                        {
                            buf.append(getStringNotEqualSql(false));
                            break;
                        }
                        case StringOperators.NOTCONTAINS:
                        {
                            buf.append(getStringNotContainsSql(convertToUpper));
                            break;
                        }
                        case StringOperators.NOT_IN:
                        {
                            buf.append(" NOT IN (");
                            buf.append((String) _object).append(") ");
                            break;
                        }
                        // ISNULL discards the non-null value and emits IS NULL.
                        case StringOperators.ISNULL:
                        {
                            buf.append(getStringIsNullSql());
                            break;
                        }
                        case StringOperators.NOTBEGINSWITH:
                        {
                            buf.append(getStringNotBeginsWithSql(convertToUpper));
                            break;
                        }
                        default:
                                                ;
                    }
                }

                break;
            }
            // STATEMENT writes the field without parentheses and knows only EQUALS and
            // CONTAINS_DELETED; any other code appends _object directly after the field.
            case Type.STATEMENT:
            {
                buf.append(getField());
                switch(_primaryOp)
                {
                    case StringOperators.EQUALS:
                    {
                        buf.append(getStringEqualsSql());
                        break;
                    }
                    case StringOperators.CONTAINS_DELETED:
                    {
                        buf.append(getStringContainsDeletedSql());
                        break;
                    }
                    default:
                    {
                        buf.append(_object);
                    }
                }
                break;
            }
            // ID fields are never parenthesised or upper-cased. A null or empty value becomes "is
            // null" whatever the operator, whereas STRING does this only for null. With no default
            // case, an unknown operator leaves just the field name.
            case Type.ID:
            {
                buf.append(getField());
                if (null == _object || 0 == ((String)_object).length())
                {
                    buf.append(" is null");
                }
                else
                {
                    switch (_primaryOp)
                    {
                        case StringOperators.EQUALS:
                        {
                            buf.append(getStringEqualsSql());
                            break;
                        }
                        case StringOperators.BEGINSWITH:
                        {
                            buf.append(getStringBeginsWithSql(false));
                            break;
                        }
                        case StringOperators.ENDSWITH:
                        {
                            buf.append(getStringEndsWithSql(false));
                            break;
                        }
                        case StringOperators.CONTAINS:
                        {
                            buf.append(getStringContainsSql(false));
                            break;
                        }
                        case StringOperators.LESSTHAN:
                        {
                            buf.append(getStringLessThanSql(false));
                            break;
                        }
                        case StringOperators.GREATERTHAN:
                        {
                            buf.append(getStringGreatherThanSql(false));
                            break;
                        }

                        case StringOperators.BEGINSNODE:
                        {
                            buf.append(getStringBeginNodeSql(false));
                            break;
                        }
                        case StringOperators.ENDSNODE:
                        {
                            buf.append(getStringEndNodeSql(false));
                            break;
                        }
                        // In this branch IN and NOT_IN go through getStringInSql and
                        // getStringNotInSql, so the value is passed through doubleUpQuote and the
                        // converter.
                        case StringOperators.IN:
                        {
                            buf.append(getStringInSql());
                            break;
                        }
                        case StringOperators.FILTER:
                        {
                            buf.append(getStringFilterSql());
                            break;
                        }
                        case StringOperators.NOTEQUAL:
                        {
                            buf.append(getStringNotEqualSql(false));
                            break;
                        }
                        case StringOperators.NOTCONTAINS:
                        {
                            buf.append(getStringNotContainsSql(false));
                            break;
                        }
                        case StringOperators.NOT_IN:
                        {
                            buf.append(getStringNotInSql());
                            break;
                        }
                        case StringOperators.NOTBEGINSWITH:
                        {
                            buf.append(getStringNotBeginsWithSql(false));
                            break;
                        }
                    }
                }
                break;
            }

            // Set types require _object to be a Vector: Strings for STRINGSET and NOTINSTRINGSET,
            // and values getFieldValue can format for INTSET and NOTINTSET.
            case Type.STRINGSET:
            {
                buf.append(getStringSetSql());
                break;
            }
            // COLUMN compares the field with _object written as is, e.g. field = other, followed
            // by a space. ColumnOperators codes select the operator, and an unknown code leaves
            // nothing between the two sides.
            case Type.COLUMN:
            {
                buf.append(getField());
                switch(_primaryOp)
                {
                    case ColumnOperators.EQUALS:
                    {
                        buf.append(" = ");
                        break;
                    }
                    case ColumnOperators.NOTEQUAL:
                    {
                        buf.append(" != ");
                        break;
                    }

                    case ColumnOperators.LESSTHAN:
                    {
                        buf.append(" < ");
                        break;
                    }
                    case ColumnOperators.GREATERTHAN:
                    {
                        buf.append(" > ");
                        break;
                    }
                    case ColumnOperators.GREATERTHANEQUALTO:
                    {
                        buf.append(" >= ");
                        break;
                    }
                    case ColumnOperators.LESSTHANEQUALTO:
                    {
                        buf.append(" <= ");
                        break;
                    }
                    default:
                                                ;
                }
                buf.append(_object + " ");
                break;
            }

            case Type.INTSET:
            {
                buf.append(getIntSetSql());
                break;
            }
            case Type.NOTINTSET:
            {
                buf.append(getNotIntSetSQL());
                break;
            }
            case Type.NOTINSTRINGSET:
            {
                buf.append(getNotInStringSetSql());
                break;
            }
            // REGEX and GROUPING text comes entirely from the two hook methods at the end of the
            // class.
            case Type.REGEX:
            {
                buf.append(getRegexSql());
                break;
            }
            case Type.GROUPING:
            {
                buf.append(getGroupingSQL());
                break;
            }
        }

        return buf.toString();
    }

    /**
     * Only numeric and timestamp types produce an operator. Any other type, or a code outside
     * NumberOperators, returns an empty string. BITANDEQUAL maps to "&", and getNumericSql then
     * compares the result with 0 using the NOTEQUAL entry "<>".
     */
    protected String getOperatorClause(int type, int Operator)
    {
        StringBuffer buf = new StringBuffer();

        switch(type)
        {
            case Type.INT:
            case Type.FLOAT:
            case Type.DBL:
            case Type.TIMESTAMP:
            case Type.SHORT:
            {
                switch (Operator)
                {
                    case NumberOperators.EQUALS:
                    {
                        buf.append("=");
                        break;
                    }
                    case NumberOperators.LESSTHAN:
                    {
                        buf.append("<");
                        break;
                    }
                    case NumberOperators.GREATERTHAN:
                    {
                        buf.append(">");
                        break;
                    }
                    case NumberOperators.GREATERTHANEQUALTO:
                    {
                        buf.append(">=");
                        break;
                    }
                    case NumberOperators.LESSTHANEQUALTO:
                    {
                        buf.append("<=");
                        break;
                    }
                    case NumberOperators.NOTEQUAL:
                    {
                        buf.append("<>");
                        break;
                    }
                    case NumberOperators.BITANDEQUAL:
                    {
                        buf.append("&");
                        break;
                    }
                    default:
                                        ;
                }
                break;
            }
            default:
                                        ;
        }
        return buf.toString();
    }


    /**
     * @return Returns the likeAll.
     */
    public String getLikeAll() {
        return likeAll;
    }

    /**
     * Every string builder above obtains its converter through this method, passing _dbCharset,
     * and calls createString on the result.
     */
    @Override
    protected SqlStringCharsetConverter getStringCharsetConverter(String dbCharset)
    {
        return null;
    }

    @Override
    protected String getVarBinaryString(byte [] byteArray)
    {
        return null;
    }

    /**
     * @return Returns the grouping.
     */

    public short getGrouping()
    {
        return _grouping;
    }

    /**
     * @param grouping The grouping to set.
     */
    public void setGrouping(short grouping)
    {
        // Stores any short without checking it against GroupFormatting.
        this._grouping = grouping;
    }


    /**
     * <p>This gets the connector for this field.</p>
     *
     * @return int
     */
    public int getNextFieldConnector()
    {
        return _nextFieldConnector;
    }

    /**
     * <p>This sets the logical connector for this field.</p>
     *
     * @param fieldConnector
     */
    public void setNextFieldConnector(int fieldConnector)
    {
        // Stored as given; no range is enforced and getSql does not use it.
        this._nextFieldConnector = fieldConnector;
    }
    /**
     * getSql calls this for REGEX fields and appends whatever it returns.
     */
    protected String getRegexSql ()
    {
        return null;
    }


    /**
     * Returning an empty string makes a GROUPING field add no text to the output of getSql in this
     * class.
     */
    protected String getGroupingSQL()
    {
        return "";
    }
}
