package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.StringHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class SqlServerFormatterWhereField extends FormatterWhereField implements Serializable {
    /**
     * Constructor
     */
    public SqlServerFormatterWhereField(String dbCharset) {
        super(dbCharset);
        funcConcatenation = "+";
        likeOne = "_";
        likeAll = "%";
        // Node pattern built from the single-character wildcard
        likeNode = StringHelper.buildStringFromChar(16, likeOne);
        funcContainsAll = "*";
        funcLength = "LEN";
        funcSubstring = "SUBSTRING";
        funcUpper = "";
        funcConvertToChar = "CONVERT(varchar(255),";
        funcConvertToInt = "CONVERT(int,";
        funcConvertToFloat = "CONVERT(float,";
        funcConvertToDate = "convert(datetime,";
        funcCount = "COUNT";
        funcChar = "CHAR";
        funcSum = "SUM";
        escapeChar = "@";
    }

    /**
     * Returns a single paramter for building up the where statement of the select string. This is an override of the getSql method of the parent class.
     */
    @Override
    public String getSql() {
        StringBuffer buf = new StringBuffer();

        switch (_type) {
            case Type.INT:
            case Type.FLOAT:
            case Type.DBL:
            case Type.SHORT:
            case Type.STRINGSET:
            case Type.REGEX:
            case Type.INTSET:
            case Type.NOTINSTRINGSET:
            case Type.NOTINTSET: {
                buf.append(super.getSql());
                break;
            }
            case Type.STRING:
            case Type.CLOB: {
                buf.append(getSqlString());
                break;
            }
            case Type.TIMESTAMP: {
                buf.append(getSqlTimestamp());
                break;
            }
            case Type.STATEMENT: {
                buf.append(getSqlStatement());
                break;
            }
            case Type.ID: {
                buf.append(getSqlID());
                break;
            }
            case Type.COLUMN: {
                buf.append(super.getSql());
                break;
            }
            default:
                break;
        }

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause for SQL Server for parameter type "Date"
     */
    protected String getSqlTimestamp() {
        StringBuffer buf = new StringBuffer();
        buf.append(getFuncIdentifierName(getFuncIdentifier()));
        buf.append("(");
        buf.append(getField());
        buf.append(")");

        // No parameter defined at all
        if (getOperatorClause(_type, _primaryOp).equals("=") && (_object == null)) {
            buf.append(" IS NULL");
            return buf.toString();
        }
        buf.append(getOperatorClause(_type, _primaryOp));

        if (_object instanceof Timestamp) {
            // SQL Server precision is within milliseconds, not nanoseconds
            // e.g.: '2000-09-28T12:08:08.512', ISO 8601, which SQL Server reads the same under every
            // language and date format setting without a style argument, and H2 reads too
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            buf.append(funcConvertToDate);
            buf.append(getStringCharsetConverter(_dbCharset).createString(formatter.format((Timestamp) _object)));
            buf.append(")");
        } else if (_object instanceof String) {
            // Is already formatted e.g.: "CONVERT(datetime, '2000-09-28
            // 00:00:00.000', 121)"
            buf.append((String) _object);
        } else if (_object == null) {
            // Object is NULL
            buf.append("NULL");
        }

        return buf.toString();
    }

    @Override
    protected SqlStringCharsetConverter getStringCharsetConverter(String dbCharset) {
        return new SqlServerSqlStringCharsetConverter(dbCharset);
    }

    /**
     * Returns a Select Statement with where clause for SQL Server for parameter type "String with NodeID"
     */
    private String getSqlID() {
        StringBuffer buf = new StringBuffer();
        buf.append(getField());

        // Null is allowed for the node permission search, too
        if ((null == _object) || (0 == ((String) _object).length())) {
            buf.append(" is null");
            return buf.toString();
        }

        switch (_primaryOp) {
            case 1:
                buf.append(getStringEqualsSql());
                break;
            case 2:
                buf.append(getStringBeginsWithSql(false));
                break;
            case 3:
                buf.append(getStringEndsWithSql(false));
                break;
            case 4:
                buf.append(getStringContainsSql(false));
                break;
            case 5:
                buf.append(getStringLessThanSql(false));
                break;
            case 6:
                buf.append(getStringGreatherThanSql(false));
                break;
            case 7:
                buf.append(getStringBeginNodeSql(false));
                break;
            case 8:
                buf.append(getStringEndNodeSql(false));
                break;
            case 9:
                buf.append(getStringInSql());
                break;
            case 10:
                buf.append(getStringFilterSql());
                break;
            case 11:
                buf.append(getStringNotEqualSql(false));
                break;
            case 13:
                buf.append(getStringNotInSql());
                break;
            case 16:
                buf.append(getStringNotBeginsWithSql(false));
                break;
            default:
                break;
        }
        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause for SQL Server for parameter type "String"
     */
    private String getSqlString() {
        StringBuffer buf = new StringBuffer();
        short functionField = getFuncIdentifier();
        boolean convertToUpper = false;

        if (functionField != NO_FUNCTION) {
            buf.append(getFuncIdentifierName(functionField));
            if (functionField == 4) {
                convertToUpper = true;
            }
        }
        buf.append("(");
        buf.append(getField());
        buf.append(")");

        // Handle when the config value (WHERE-Part) is NULL
        if (null == _object) {
            if (_primaryOp == 11) {
                buf.append(" is not null");
            } else {
                buf.append(" is null");
            }

            return buf.toString();
        }

        switch (_primaryOp) {
            case 1:
                buf.append(getStringEqualsSql(convertToUpper));
                break;
            case 2:
                buf.append(getStringBeginsWithSql(convertToUpper));
                break;
            case 3:
                buf.append(getStringEndsWithSql(convertToUpper));
                break;
            case 4:
                buf.append(getStringContainsSql(convertToUpper));
                break;
            case 5:
                buf.append(getStringLessThanSql(convertToUpper));
                break;
            case 6:
                buf.append(getStringGreatherThanSql(convertToUpper));
                break;
            case 7:
                buf.append(getStringBeginNodeSql(convertToUpper));
                break;
            case 8:
                buf.append(getStringEndNodeSql(convertToUpper));
                break;
            case 9:
                buf.append(" IN (");
                buf.append((String) _object).append(") ");
                break;
            case 10:
                buf.append(getStringFilterSql(convertToUpper));
                break;
            case 11:
                buf.append(getStringNotEqualSql(convertToUpper));
                break;
            case 13:
                buf.append(" NOT IN (");
                buf.append((String) _object).append(") ");
                break;
            case 14:
                buf.append(getStringNotContainsSql(convertToUpper));
                break;
            case 16:
                buf.append(getStringNotBeginsWithSql(convertToUpper));
                break;
            default:
                break;
        }

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause for SQL Server for parameter type "Statement"
     */
    private String getSqlStatement() {
        StringBuffer buf = new StringBuffer();
        buf.append(getField());
        switch (_primaryOp) {
            case 1:
                buf.append(getStringEqualsSql());
                break;
            case 12:
                buf.append(getStringContainsDeletedSql());
                break;
            default:
                buf.append(_object);
                break;
        }
        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause begins with for the given String-Value
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringBeginsWithSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();

        buf.append(" LIKE ");
        StringBuffer tmpValue = new StringBuffer((String) _object);
        tmpValue.append(likeAll);

        String tmp = StringUtils.doubleUpQuote(tmpValue.toString(), false);

        tmp = getStringCharsetConverter(_dbCharset).createString(tmp);

        if (tmp != null && tmp.length() > 0) {
            buf.append(StringUtils.coverOpenBracket(tmp));
        }
        buf.append(" ");

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause ends with for the given String-Value Purpose: Return all Results where the string ends with the given option
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringEndsWithSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");
        StringBuffer tmpValue = new StringBuffer(likeAll);
        tmpValue.append((String) _object);

        String tmp = StringUtils.doubleUpQuote(tmpValue.toString(), false);

        tmp = getStringCharsetConverter(_dbCharset).createString(tmp);

        if (tmp != null && tmp.length() > 0) {
            buf.append(StringUtils.coverOpenBracket(tmp));
        }
        buf.append(" ");

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause contains for the given String-Value The deleted character is not includes!
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringContainsSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");
        StringBuffer tmpValue = new StringBuffer(likeAll);
        tmpValue.append((String) _object).append(likeAll);

        String tmp = StringUtils.doubleUpQuote(tmpValue.toString(), false);

        tmp = getStringCharsetConverter(_dbCharset).createString(tmp);

        if (tmp != null && tmp.length() > 0) {
            buf.append(StringUtils.coverOpenBracket(tmp));
        }
        buf.append(" ");

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause not contains for the given String-Value The deleted character is not includes!
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringNotContainsSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();
        buf.append(" NOT LIKE ");
        StringBuffer tmpValue = new StringBuffer(likeAll);
        tmpValue.append((String) _object).append(likeAll);

        String tmp = StringUtils.doubleUpQuote(tmpValue.toString(), false);

        tmp = getStringCharsetConverter(_dbCharset).createString(tmp);

        if (tmp != null && tmp.length() > 0) {
            buf.append(StringUtils.coverOpenBracket(tmp));
        }
        buf.append(" ");

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause begins with for the given String-Value Not geting the children nodes!
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringBeginNodeSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE ");
        StringBuffer tmpValue = new StringBuffer();
        tmpValue.append((String) _object).append(likeNode);

        String tmp = StringUtils.doubleUpQuote(tmpValue.toString(), false);

        tmp = getStringCharsetConverter(_dbCharset).createString(tmp);

        if (tmp != null && tmp.length() > 0) {
            buf.append(StringUtils.coverOpenBracket(tmp));
        }
        buf.append(" ");

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause end with for the given String-Value Not getting children nodes!
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringEndNodeSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();

        buf.append(" LIKE ");
        StringBuffer tmpValue = new StringBuffer();
        tmpValue.append(likeNode).append((String) _object);

        String tmp = StringUtils.doubleUpQuote(tmpValue.toString(), false);

        tmp = getStringCharsetConverter(_dbCharset).createString(tmp);

        if (tmp != null && tmp.length() > 0) {
            buf.append(StringUtils.coverOpenBracket(tmp));
        }
        buf.append(" ");

        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause less than for the given String-Value This is a convenience function for all "<" String searches. All Java pre-/post-check must be done outside. SQL-String without/excludingAND
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringLessThanSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();
        buf.append("< ");
        buf.append(getStringCharsetConverter(_dbCharset).createString((String) _object));
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause greather than for the given String-Value This is a convenience function for all ">" String searches. All Java pre-/post-check must be done outside. SQL-String without/excluding AND
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringGreatherThanSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();
        buf.append("> ");
        buf.append(getStringCharsetConverter(_dbCharset).createString((String) _object));
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause not equals for the given String-Value This is a convenience function. All Java pre-/post-check must be done outside.
     * 
     * @param convertToUpper
     *            Not used for SQL Server
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringNotEqualSql(boolean convertToUpper) {
        StringBuffer buf = new StringBuffer();
        buf.append("<> ");
        buf.append(getStringCharsetConverter(_dbCharset).createString((String) _object));
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Returns a Select Statement with where clause contains for the given String-Value This is a convenience function for all String searches. The deleted character (CHAR(169)) is appended to the searched value. All Java pre-/post-check must be done outside.
     * 
     * @return The preprared query as SQL-String
     */
    @Override
    protected String getStringContainsDeletedSql() {
        StringBuffer buf = new StringBuffer();
        buf.append(" LIKE " + funcUpper + "(");
        String tmp = StringUtils.doubleUpQuote((String) _object, false);
        if (tmp != null && tmp.length() > 0) {
            tmp = StringUtils.coverOpenBracket(tmp);
        }

        tmp = getStringCharsetConverter(_dbCharset).createString(tmp);

        buf.append(tmp);
        buf.append(" ").append(funcConcatenation);

        // Include the deleted char in the statement
        buf.append(funcChar).append("(").append(169).append(")");
        buf.append(funcConcatenation).append("'").append(likeAll).append("' ");
        buf.append(")");
        return buf.toString();
    }

    /**
     * Returns the concatenation character for the elimination of the deleted node
     * 
     * @return The correct concatenation character
     */
    public String getConcatenation() {
        return funcConcatenation;
    }

    /**
     * Returns the regex expression
     * 
     * @return The SQL string
     */
    @Override
    protected String getRegexSql() {
        StringBuffer buf = new StringBuffer();

        buf.append(getField());

        if (_primaryOp == 1) {
            buf.append(" NOT");
        }

        buf.append(" LIKE ");

        buf.append("'%[^0-9]%'");

        return buf.toString();
    }
}
