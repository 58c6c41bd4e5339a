package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HexFormat;

public class SqlServerFormatterField extends FormatterField implements Serializable {
    /**
     * Constructor
     */
    public SqlServerFormatterField(String dbCharset) {
        super(dbCharset);
        init();
    }

    private void init() {
        funcConcatenation = "+";
        funcContainsAll = "*";
        funcLength = "LEN";
        funcSubstring = "SUBSTRING";
        funcUpper = "UPPER";
        funcConvertToChar = "CONVERT(varchar(255),";
        funcConvertToInt = "CONVERT(int,";
        funcConvertToFloat = "CONVERT(float,";
        funcConvertToDate = "convert(datetime,";
        funcCount = "COUNT";
        funcChar = "CHAR";
        funcSum = "SUM";
    }

    /**
     * Returns a VARBINARY String for the given Byte-Array
     * 
     * @param byteArray
     *            The Byte-Array
     * @return String The VARBINARY String
     */
    @Override
    protected String getVarBinaryString(byte[] byteArray) {
        StringBuffer buf = new StringBuffer();

        // For SQL Server this must look like the following example:
        // "CONVERT(VARBINARY(MAX), '0x4D5954455854', 1)"

        buf.append("CONVERT(VARBINARY(MAX), '0x");
        buf.append(HexFormat.of().withUpperCase().formatHex(byteArray));
        buf.append("', 1)");

        return buf.toString();
    }

    /**
     * Returns string with field value e.g.: String: "a string" or number :123 or date sqlsrvr: '20071201 16:34:21'
     * 
     * @param paramType
     *            The static indentifier, which tells, which type of parameter is needed
     * @param paramValue
     *            The parameter value
     */
    @Override
    protected String getFieldValue(int paramType, Object paramValue) {
        // Return quotion mark, if the config value is a streamed value
        // or a CLOB (where text search should be made)
        if (isStreamed(paramType) || isClob(paramType)) {
            return "?";
        }

        StringBuffer buf = new StringBuffer();

        switch (paramType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 10: {
                buf.append(super.getFieldValue(paramType, paramValue));
                break;
            }
            case 5: {
                // Date
                if (null != paramValue) {
                    if (paramValue instanceof Timestamp) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");

                        buf.append(" ");
                        buf.append(getStringCharsetConverter(_dbCharset).createString(formatter.format((Timestamp) paramValue)));
                        buf.append(" ");
                    } else if (paramValue instanceof String) {
                        buf.append((String) paramValue);
                    }
                }
                break;
            }
            default:
                break;
        }

        return buf.toString();
    }

    @Override
    protected SqlStringCharsetConverter getStringCharsetConverter(String dbCharset) {
        return new SqlServerSqlStringCharsetConverter(dbCharset);
    }
}
