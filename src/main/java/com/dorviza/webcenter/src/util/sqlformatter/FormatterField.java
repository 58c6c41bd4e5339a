/*
 * Renders one field of a query as SQL text, choosing how to format its value from a short type
 * code held in _type. getSql yields either the raw statement text for STATEMENT fields or the
 * inherited field name, and getFieldValue turns the value object into a literal, so getUpdateSql
 * can join them as name=value. Subclasses supply the charset-aware string converter and the binary
 * literal format, which is where string, ID, timestamp and byte-array values get their quoting.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.src.util.StringHelper;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Describes fields in initial select query. The fields may be 'object', field names ('title') and operation
 * results (e.g. ' title AS name ').
 * 
 * See the inner class 'Type' to find which kind of data is supported.
 */
@SuppressWarnings("serial")
public abstract class FormatterField extends SimpleField implements Serializable {
    /**
     * Codes stored in _type and switched on in getFieldValue; each code fixes which Java class the
     * value object is cast to.
     */
    public class Type {
        public static final short INT = 1;
        public static final short FLOAT = 2;
        public static final short DBL = 3;
        public static final short STRING = 4;
        public static final short TIMESTAMP = 5;
        public static final short SHORT = 6;
        public static final short STATEMENT = 7;
        public static final short ID = 8;
        public static final short STRINGSET = 9;
        public static final short BYTEARRAY = 10;
        public static final short STREAMEDBYTEARRAY = 11;
        public static final short CLOB = 12;
        public static final short COLUMN = 13;
        public static final short REGEX = 14;
        public static final short INTSET = 15;
        public static final short NOTINSTRINGSET = 16;
        public static final short NOTINTSET = 19;
        public static final short GROUPING = 17;
        public static final short NOT = 18;
    }

    /**
     * Streamed byte arrays and CLOBs are never written inline; getFieldValue renders both as a "?"
     * placeholder.
     */
    protected static boolean isStreamed(int type) {
        switch (type) {
        case Type.STREAMEDBYTEARRAY:
            return true;
        default:
            return false;
        }
    }

    protected static boolean isClob(int type) {
        switch (type) {
        case Type.CLOB:
            return true;
        default:
            return false;
        }
    }

    /**
     * Called with the current _dbCharset each time a string, ID or timestamp value is rendered.
     */
    protected abstract SqlStringCharsetConverter getStringCharsetConverter(String strDbCharset);

    protected abstract String getVarBinaryString(byte[] bytes);

    /**
     * Defaults make a new field a plain, non-uppercased STRING with no value and the charset name
     * "local".
     */
    protected Object _object = null;
    protected short _type = Type.STRING;
    protected String _dbCharset = "local";
    protected boolean _isUpper = false;

    /**
     * A null or empty charset name keeps the "local" default.
     */
    public FormatterField(String dbCharset) {
        if ((null != dbCharset) && (dbCharset.length() > 0)) {
            _dbCharset = dbCharset;
        }
    }

    /**
     * For STATEMENT fields the object itself is the SQL fragment, so it must be a String or the
     * cast fails.
     */
    @Override
    protected String getSql() {
        StringBuffer buf = new StringBuffer();

        if (Type.STATEMENT == _type) {
            buf.append((String) _object);
        } else {
            buf.append(_field);
        }

        return buf.toString();
    }

    /**
     * Codes without a case here, such as REGEX or INTSET, fall through the switch and yield an
     * empty string.
     */
    protected String getFieldValue(int type, Object object) {
        if (isStreamed(type) || isClob(type)) {
            return ("?");
        }

        StringBuffer buf = new StringBuffer();

        switch (type) {
        // INT, SHORT, FLOAT and DBL unbox without a null check, so a null value throws
        // NullPointerException and a value of another class throws ClassCastException.
        case Type.INT: {
            buf.append(((Integer) object).intValue());
            break;
        }
        case Type.SHORT: {
            buf.append(((Short) object).shortValue());
            break;
        }
        case Type.FLOAT: {
            float convertFloat = ((Float) object).floatValue();

            String value = StringHelper.convertFloatToString(convertFloat);
            buf.append(value);
            break;
        }
        // With _isUpper set the converted literal is wrapped in the function named by
        // getFuncIdentifierName, e.g. FUNC('abc') if that name were FUNC; a null value becomes the
        // unquoted keyword null.
        case Type.STRING: {
            if (null != object) {
                if (_isUpper) {
                    buf.append(getFuncIdentifierName(Type.STRING)).append("(");
                }
                buf.append(getStringCharsetConverter(_dbCharset).createString((String) object));
                if (_isUpper) {
                    buf.append(")");
                }
            } else {
                buf.append("null");
            }
            break;
        }
        case Type.DBL: {
            double convertDouble = ((Double) object).doubleValue();
            buf.append(StringHelper.convertDoubleToString(convertDouble));
            break;
        }
        // A Timestamp is converted like a string and padded with a space on each side; a String
        // value is inserted as given without conversion; null or any other class yields nothing.
        case Type.TIMESTAMP: {
            if (null != object) {
                if (object instanceof Timestamp) {
                    buf.append(" ");
                    buf.append(getStringCharsetConverter(_dbCharset)
                            .createString(((Timestamp) object).toString()));
                    buf.append(" ");
                } else if (object instanceof String) {
                    buf.append((String) object);
                }
            }

            break;
        }
        // The statement text is produced by getSql, so the value part is left empty.
        case Type.STATEMENT: {
            break;
        }
        case Type.ID: {
            if (null != object) {
                buf.append(getStringCharsetConverter(_dbCharset).createString((String) object));
            } else {
                buf.append("null");
            }

            break;
        }
        // The bytes are formatted by the subclass's getVarBinaryString; null becomes the keyword
        // null.
        case Type.BYTEARRAY: {
            if (null != object) {
                buf.append(getVarBinaryString((byte[])object));
            } else {
                buf.append("null");
            }

            break;
        }
        }

        return (buf.toString());
    }

    /**
     * Returns this field type.
     * 
     * @return field type.
     */
    public short getType() {
        return (_type);
    }

    /**
     * Sets this field type.
     * 
     * @param type
     *            field type.
     */
    public void setType(short type) {
        _type = type;
    }

    /**
     * Sets this field object.
     * 
     * @param object
     *            field object.
     */
    public void setObject(Object object) {
        _object = object;
    }

    /**
     * Returns this field object.
     * 
     * @return field object.
     */
    public Object getObject() {
        return (_object);
    }

    /**
     * Returns this field string value.
     * 
     * @return field string value.
     */
    public String getValueAsString() {
        return (getFieldValue(_type, _object));
    }

    /**
     * STATEMENT fields contribute only their SQL text; every other type becomes name=value, e.g.
     * field title with STRING value abc gives title= followed by the converter's literal for abc.
     */
    public String getUpdateSql() {
        StringBuffer buf = new StringBuffer();

        if (Type.STATEMENT == _type) {
            buf.append(getSql());
        } else if (Type.ID == _type) {
            buf.append(getSql()).append("=").append(getFieldValue(_type, _object));
        } else if (Type.STRING == _type) {
            buf.append(getSql()).append("=").append(getFieldValue(_type, _object));
        } else {
            buf.append(getSql()).append("=").append(getFieldValue(_type, _object));
        }
        return (buf.toString());
    }

    public boolean isUpper() {
        return _isUpper;
    }

    /**
     * Affects only STRING values, which are then wrapped in the uppercase function when rendered.
     */
    public void setIsUpper(boolean isUpper) {
        _isUpper = isUpper;
    }

}
