/*
 * Select formatter for Oracle that sets the database type and the Oracle wildcard list and
 * supplies Oracle field classes. It caps row counts by wrapping the inherited statement in an
 * outer rownum filter.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.src.util.DBType;

import java.io.Serializable;

public class OracleSqlSelectFormatter extends LegacySQLSelectFormatter implements Serializable {
	protected Integer resultCountLimit = null;

	/**
	 * isDeadlocked treats only this error code as a deadlock.
	 */
	public static final int DEADLOCK_DETECTED = 60;

	public OracleSqlSelectFormatter() {
		super();
		dbType = DBType.ORACLE;
		buildSpecialCharList();
	}

	public OracleSqlSelectFormatter(String dbCharset) {
		super(dbCharset);
		dbType = DBType.ORACLE;
		buildSpecialCharList();
	}

	public OracleSqlSelectFormatter(OracleSqlSelectFormatter oracleSqlSelectFormatter) {
		super(oracleSqlSelectFormatter);

		resultCountLimit = oracleSqlSelectFormatter.resultCountLimit;
	}

	@Override
	public boolean isDeadlocked(int errorCode) {
		return (DEADLOCK_DETECTED == errorCode);
	}

	/**
	 * Replaces the inherited wildcard list with the characters that OracleFormatterWhereField uses
	 * as single wildcard, multi wildcard and escape.
	 */
	private void buildSpecialCharList() {
		wildCharList.clear();
		wildCharList.addElement("_");
		wildCharList.addElement("%");
		wildCharList.addElement("@");
	}

	@Override
	protected SimpleField getSimpleField() {
		return new OracleSimpleField();
	}

	@Override
	protected FormatterWhereField getFormatterWhereField() {
		return new OracleFormatterWhereField(_dbCharset);
	}

	@Override
	public void specifyResultCountLimit(int limitCount) {
		// Zero or negative limits store null, which getStatement treats as no limit.
		if (limitCount > 0) {
			resultCountLimit = new Integer(limitCount);
		} else {
			resultCountLimit = null;
		}
	}

	@Override
	public void clear() {
		resultCountLimit = null;

		super.clear();
	}

	@Override
	public String getStatement() {
		// A limit of 50 gives SELECT * FROM(inner) WHERE rownum <= 50, so rownum is applied to the
		// finished inner result, including its ordering.
		if (resultCountLimit == null) {
			return super.getStatement();
		}

		StringBuffer buf = new StringBuffer();
		buf.append("SELECT * FROM(");
		buf.append(super.getStatement());
		buf.append(") WHERE rownum <= ");
		buf.append(resultCountLimit);
		return buf.toString();
	}

	@Override
	public SqlSelectFormatter clone() {
		OracleSqlSelectFormatter newOracleSqlSelectFormatter = new OracleSqlSelectFormatter(this);
		return newOracleSqlSelectFormatter;
	}
}
