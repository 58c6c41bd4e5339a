/*
 * Renders one WHERE condition in Oracle syntax. The constructor loads Oracle settings through
 * OracleSimpleField.setOracleFields and sets the LIKE wildcards, escape character and function
 * names that the inherited rendering reads. getSql hands most types to the inherited code and
 * renders timestamps, string sets and clobs itself.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.StringHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class OracleFormatterWhereField extends FormatterWhereField implements Serializable {

	public OracleFormatterWhereField(String dbCharset) {
		super(dbCharset);

		OracleSimpleField.setOracleFields(this);

		// These wildcards and the escape character match the _, % and @ entries of
		// OracleSqlSelectFormatter's wildcard list.
		likeOne = "_";
		likeAll = "%";
		likeNode = StringHelper.buildStringFromChar(16, likeOne);

		funcLength = "LENGTH";
		funcSubstring = "SUBSTR";
		funcUpper = "UPPER";
		funcCount = "COUNT";
		funcChar = "UNISTR";
		escapeChar = "@";

	}

	@Override
	public String getSql() {
		StringBuffer buf = new StringBuffer();
		switch (_type) {
		case Type.INT:
		case Type.DBL:
		case Type.STRING:
		case Type.SHORT:
		case Type.STATEMENT:
		case Type.ID:
		case Type.COLUMN:
		case Type.INTSET:
		case Type.NOTINTSET:
			buf.append(super.getSql());
			break;
		case Type.TIMESTAMP:
			buf.append(getFuncIdentifierName(getFuncIdentifier()));
			buf.append("(");
			buf.append(getField());
			buf.append(")");
			// An = comparison with a null value becomes F(field) IS NULL and returns at once,
			// because = NULL never matches in SQL.
			if (getOperatorClause(_type, _primaryOp).equals("=") && _object == null) {
				buf.append(" IS NULL");
				
				return buf.toString();
			}
			else {
				buf.append(getOperatorClause(_type, _primaryOp));
			}
			// A Timestamp is formatted in Java as yyyy-MM-dd HH:mm:ss and wrapped in to_date with
			// the matching Oracle mask; a String value is appended as raw SQL, and a null one as
			// NULL.
			if (_object instanceof Timestamp) {
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				buf.append("to_date(");
				buf.append(getStringCharsetConverter(_dbCharset).createString(formatter.format((Timestamp) _object)));
				buf.append(", ");
				buf.append(getStringCharsetConverter(_dbCharset).createString("yyyy-mm-dd hh24:mi:ss"));
				buf.append(")");
			} else if (_object instanceof String) {
					buf.append((String) _object);
			}	else if(_object == null) {
				buf.append("NULL");
			}
			break;
		case Type.STRINGSET:
			// Note we append the ")" here instead of the caller!
			buf.append(getStringSetOracleSql(false));
			break;
		case Type.CLOB:
			buf.append(getSqlClob());
			break;
		case Type.NOTINSTRINGSET:
			buf.append(getStringSetOracleSql(true));
			break;
		default:
			// Ignore
			break;
		}

		return buf.toString();
	}

	private String getStringSetOracleSql(boolean notIn) {
		StringBuffer buf = new StringBuffer();

		// A null or empty set yields an empty string. For two values the result is (col IN ( v1 ,
		// v2 )), with each v a literal from the charset converter; with _isUpper, the column and
		// every literal are wrapped in UPPER.
		if (null != _object && 0 < ((Vector<?>) _object).size()) {
			buf.append("(");
			String field = getField();
			if (_isUpper) {
				field = String.format("%s(%s)", funcUpper, field);
			}
			buf.append(field);
			if (notIn) {
				buf.append(" NOT IN (");
			} else {
				buf.append(" IN (");
			}
			for (int i = 0; i < ((Vector<?>) _object).size(); i++) {
				if (0 != i) {
					buf.append(", ");
				}

				String tmp = StringUtils.doubleUpQuote((String) ((Vector<?>) _object).elementAt(i), false);
				String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
				if (_isUpper) {
					strVal = String.format("%s(%s)", funcUpper, strVal);
				}
				buf.append(" ").append(strVal).append(" ");
			}
			buf.append("))");
		}

		return buf.toString();
	}

	private String getSqlClob() {
		StringBuffer buf = new StringBuffer();

		// A null value tests the column with is null; otherwise the converted text is compared
		// through getStringEqualsSql(true).
		if (null == _object) {
			buf.append("(");
			buf.append(getField());
			buf.append(")");
			buf.append(" is null");
		} else {
			
			// compare the clob through its first 4000 characters converted to a string
			buf.append("(UPPER(TO_CHAR(SUBSTR(");
			buf.append(getField());
			buf.append(",1,4000))))");
			buf.append(getStringEqualsSql(true));
		}

		return buf.toString();
	}

	public String getConcatenation() {
		return funcConcatenation;
	}

	@Override
	protected SqlStringCharsetConverter getStringCharsetConverter(String dbCharset) {
		return new OracleSqlStringCharsetConverter(dbCharset);
	}
	
	@Override
	protected String getOperatorClause(int type, int Operator) {
		// For type 1 with operator 7 the operator clause is a comma; every other pair uses the
		// inherited clause.
		if (type == 1 && 
				Operator == 7) {
			return ",";
		}
		return super.getOperatorClause(type, Operator);
	}
	
	@Override
	protected String getStringContainsDeletedSql() {

		StringBuffer buf = new StringBuffer();

		// Produces LIKE UPPER(value, a UNISTR character, then the likeAll wildcard), joined with
		// funcConcatenation; an empty value adds nothing before the first concatenation.
		buf.append(" LIKE " + funcUpper + "(");
		
		String tmp = StringUtils.doubleUpQuote((String) _object, false);
		String strVal = getStringCharsetConverter(_dbCharset).createString(tmp);
		
		if (strVal != null && 0 < strVal.length()) {
			buf.append(strVal);
		}
		buf.append(" ").append(funcConcatenation);
		buf.append(funcChar).append("('").append("\\00A9").append("')");
		buf.append(funcConcatenation).append("'").append(likeAll).append("' ");
		buf.append(")");

		return buf.toString();
	}


}
