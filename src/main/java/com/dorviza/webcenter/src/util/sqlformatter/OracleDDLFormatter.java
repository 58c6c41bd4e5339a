package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.src.root.WcList;

import java.io.Serializable;

/**
 * Contains the functionality for formatting SQL CREATE TABLE and DROP TABLE statements (DDL statements) for the Oracle DBMS.
 */
public class OracleDDLFormatter extends SqlDDLFormatter implements Cloneable, Serializable {

	private static final long serialVersionUID = 1933971785322252902L;

	/**
	 * Unique columns become NOT NULL and form the primary key, while all other columns are
	 * declared nullable. When a generated key is needed, its column comes first and is the only
	 * primary key column.
	 */
	public OracleDDLFormatter() {
		dbType = com.dorviza.webcenter.src.util.DBType.ORACLE;
		_stringDBType = "NVARCHAR2";
	}

	/**
	 * Generate the "CREATE TABLE ..." statement.
	 * @return the create table clause as a String, with no trailing semicolon.
	 */
	public String getCreateTableStatement() {
		StringBuffer buf = new StringBuffer();
		buf.append("CREATE TABLE ");
		buf.append(formatFullTableName());
		buf.append(" (");
		
		boolean isFirstElem = true;

		boolean generatePK = WcList.isGeneratedPKNeeded(_uniqueColumnList);

		// _autoPKColumnName is assigned only here, so the trigger statement must be built after
		// this method on the same instance.
		if (generatePK) {
			_autoPKColumnName = WcList.generatePrimaryKeyName(_columnList);
			buf.append(_autoPKColumnName).append(" NUMBER(10) NOT NULL");
			isFirstElem = false;
		}
		
		for (String inputCol : _columnList) {
			if (!isFirstElem) {
				buf.append(", ");
			}
			buf.append(inputCol).append(" ").append(formatStringDataType());
			if (_uniqueColumnList.contains(inputCol)) {
				buf.append(" NOT");
			}
			buf.append(" NULL");
			isFirstElem = false;
		}
		buf.append(", PRIMARY KEY (");
		if (generatePK) {
			buf.append(_autoPKColumnName);
		} else {		
			isFirstElem = true;
			for (String primKey : _uniqueColumnList) {
				if (!isFirstElem) {
					buf.append(", ");
				}
				buf.append(primKey);
				isFirstElem = false;
			}
		}
		buf.append(")").append(")");
		
		return buf.toString();
	}

	/**
	 * Generate the "CREATE SEQUENCE ..." statement.
	 * @return the create sequence clause as a String, with no trailing semicolon.
	 */
	public String getCreateSequenceStatement() {
		StringBuffer buf = new StringBuffer();
		// Returns an empty string when no generated key is needed. The trigger and drop statements
		// follow the same rule, so callers must skip empty results.
		if (WcList.isGeneratedPKNeeded(_uniqueColumnList)) {
			buf.append("CREATE SEQUENCE ").append("webcenter").append(".").append(getSequenceName());
			buf.append(" START WITH 1 INCREMENT BY 1 CACHE 100");
		}
		
		return buf.toString();
	}

	/**
	 * Generate the "CREATE TRIGGER ..." statement.
	 * @return the create trigger clause as a String, with no trailing semicolon.
	 */
	public String getCreateAutoIncrementTriggerStatement() {
		StringBuffer buf = new StringBuffer();
		if (WcList.isGeneratedPKNeeded(_uniqueColumnList)) {
			buf.append("CREATE OR REPLACE TRIGGER ");
			buf.append("webcenter").append(".").append(getAutoIncrementTriggerName());
			buf.append(" BEFORE INSERT ON ").append(formatFullTableName()).append(" FOR EACH ROW");
			buf.append(" BEGIN");
			// Each insert takes the next sequence value into the generated key column, so inserts
			// need not supply it.
			buf.append(" SELECT ").append(getSequenceName()).append(".nextval");
			buf.append(" INTO :new.").append(_autoPKColumnName).append(" FROM dual;");
			buf.append(" END;");
		}
		
		return buf.toString();
	}
	
	/**
	 * Generate the "DROP TABLE ..." statement.
	 * @return the drop table clause as a String, with no trailing semicolon.
	 */
	public String getDropTableStatement() {
		StringBuffer buf = new StringBuffer();
		buf.append("DROP TABLE ");
		buf.append(formatFullTableName());
		return buf.toString();
	}

	/**
	 * Generate the "DROP SEQUENCE ..." statement.
	 * @return the drop sequence clause as a String, with no trailing semicolon.
	 */
	public String getDropSequenceStatement() {
		StringBuffer buf = new StringBuffer();
		if (WcList.isGeneratedPKNeeded(_uniqueColumnList)) {
			buf.append("DROP SEQUENCE ").append("webcenter").append(".").append(getSequenceName());
		}
		return buf.toString();
	}

	/**
	 * Generate the "DROP TRIGGER ..." statement.
	 * @return the drop trigger clause as a String, with no trailing semicolon.
	 */
	public String getDropAutoIncrementTriggerStatement() {
		StringBuffer buf = new StringBuffer();
		if (WcList.isGeneratedPKNeeded(_uniqueColumnList)) {
			buf.append("DROP TRIGGER ").append("webcenter").append(".").append(getAutoIncrementTriggerName());
		}
		return buf.toString();
	}
	
	/**
	 * Provides the Unicode data type for Oracle long strings.
	 * @return "NCLOB"
	 */
	protected String formatCLOBDataType() {
		return "NCLOB";
	}

}
