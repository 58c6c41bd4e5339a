package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HexFormat;

/**
 * This class handles the value portion of fields for INSERT and UPDATE Clauses -- Field = Value.
 * The DBMS type can be determined and appropriate Where Clause strings will be built.
 * This class is the Oracle-specific subclass, which will override methods in the superclass FormatterField if that superclass does not produce the correct syntax
 * when generating the Oracle-specific version of a SQL statement.
 */
public class OracleFormatterField extends FormatterField implements Serializable {

	public OracleFormatterField(String dbCharset) {
		super(dbCharset);
		init();
	}
	
	private void init() {
		funcConcatenation = "||";
		funcContainsAll = "%";
		funcLength = "LENGTH";
		funcSubstring = "SUBSTR";
		funcUpper = "UPPER";
		funcConvertToChar = "TO_CHAR(";
		funcConvertToInt = "TO_NUMBER(";
		funcConvertToFloat = "TO_NUMBER(";
		funcCount = "COUNT";
		funcNotNull = "NVL(";
		funcChar = "UNISTR";
	}
	
	/**
	 * Streamed and CLOB values are emitted as a "?" placeholder, and their data is bound
	 * separately rather than inlined.
	 */
	protected String getFieldValue(int type, Object object) {
		if(isStreamed(type) || isClob(type)) {
			return  "?";
		}
		
		StringBuffer buf = new StringBuffer();
		switch(type) {
			case Type.INT:
			case Type.FLOAT:
			case Type.DBL:
			case Type.STRING:
			case Type.SHORT:
			case Type.ID:
			case Type.BYTEARRAY:
			{
				buf.append(super.getFieldValue(type, object));
				break;
			}

			// A Timestamp becomes to_date('...', 'yyyy-mm-dd hh24:mi:ss'), so the Java and Oracle
			// patterns must stay in step, and milliseconds are dropped. A String is appended
			// unquoted, so expressions such as sysdate reach Oracle as written. Null or any other
			// type yields an empty value.
			case Type.TIMESTAMP:
				if(null != object) {
					if(object instanceof Timestamp) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						buf.append("to_date(");
						buf.append(getStringCharsetConverter(_dbCharset).createString(formatter.format((Timestamp)object)));
						buf.append(", ");
						buf.append(getStringCharsetConverter(_dbCharset).createString("yyyy-mm-dd hh24:mi:ss"));
						buf.append(")");
					} else if(object instanceof String){
						buf.append((String)object);
					}
				}
				break;
			default:
				break;
		}
		return buf.toString();
	}

	protected SqlStringCharsetConverter getStringCharsetConverter(String dbCharset) {
		return new OracleSqlStringCharsetConverter(dbCharset);
	}
	
	/**
	 * Get a formatted SQL String value for a byte array.
	 * @param byteArray The byte array data to store as a String value.
	 * @return The formatted SQL String value.
	 */
	protected String getVarBinaryString(byte[] byteArray) {
		StringBuffer buf = new StringBuffer();
		// The bytes go as hex digits, so no charset can change them.
		buf.append("hextoraw('");
		buf.append(HexFormat.of().withUpperCase().formatHex(byteArray));
		buf.append("')");
		return buf.toString();
	}
	
}
