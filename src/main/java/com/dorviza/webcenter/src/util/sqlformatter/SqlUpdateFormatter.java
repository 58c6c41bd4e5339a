package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Builds INSERT, UPDATE and DELETE statements: the column values to write and, from SqlFormatter,
 * the view and where clause.
 */
public interface SqlUpdateFormatter extends SqlFormatter, Cloneable, Serializable {

	void addShortField(String fieldName, short value);

	void addBooleanField(String fieldName, boolean value);

	void addIntField(String fieldName, int value);

	void addDoubleField(String fieldName, double value);

	void addPreparedByteArrayField(String fieldName, byte[] value);

	void addPreparedClobField(String fieldName, Clob value);

	void addClobField(String fieldName, String value);

	void addStringField(String fieldName, String value, boolean toUpper);

	void addBytesField(String fieldName, byte[] value);

	void addIdField(String fieldName, String value);

	void addTimestampField(String fieldName, Timestamp value);

	void addTimestampField(String fieldName);

	void nullifyTimestampField(String fieldName);

	String getInsertStatement();

	String getDeleteStatement();

	String getUpdateStatement();

	/** At most limitCount rows are deleted. */
	void specifyResultCountLimit(int limitCount);

	/** Whether deleting a row must also delete the rows that refer to it. */
	boolean isForceCascadeDelete();

	boolean isPrepared();

	void linkPreparedData(PreparedStatement pstmt) throws SQLException;

	void hierarchicalBoardSimpleConcat(String fieldName, String stringConstant, String columnName);

	void hierarchicalBoardComplexConcat(String fieldName, String stringConstant, String lengthKey, String columnName);

	SqlUpdateFormatter clone();
}
