/*
 * Declares the calls that select and update formatters share. A formatter is reset with clear,
 * pointed at a view, and then given where conditions one call at a time. Each condition is joined
 * to the next one by its connector, and groupings open and close parentheses around conditions.
 * The database type, charset and deadlock checks tell the caller which database the text is built
 * for and how to handle its errors.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.shared.util.Pair;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * What select and update formatters share: the view a statement works on, its where clause and
 * the deadlock rules of the database. The type codes are those of FormatterField.Type.
 */
public interface SqlFormatter {
	/**
	 * Each type has its own code, and no constant takes code 9, so BYTES comes after ID as 10.
	 */
	short INT = 1;
	short FLOAT = 2;
	short DOUBLE = 3;
	short STRING = 4;
	short TIMESTAMP = 5;
	short SHORT = 6;
	short STATEMENT = 7;
	short ID = 8;
	short BYTES = 10;
	short BYTE_ARRAY = 11;
	short TEXT = 12;

	/**
	 * Resets the statement parts so one formatter can build another statement. In the query DSL
	 * select formatter this keeps the database type.
	 */
	void clear();

	/**
	 * Whether a statement that lost a deadlock inside a transaction may be sent again. The
	 * database rolls the whole transaction back in that case, so by default it may not.
	 */
	default boolean deadlockStatementResubmitAllowed() {
		return false;
	}

	/**
	 * In the query DSL select formatter, setting a view also drops any hints that were set with
	 * the previous view.
	 */
	void setView(String view);

	/** 0 for SQL Server, 1 for Oracle. */
	short getDBType();

	/**
	 * The query DSL select formatter returns a fixed name here and does not ask the database.
	 */
	String getDBCharset();
	/**
	 * Takes the vendor error code of a failed statement; the query DSL select formatter asks its
	 * database's legacy factory whether that code means a deadlock.
	 */
	boolean isDeadlocked(int errorCode);
	void addShortWhereField(short data, String fieldName, short operator, short comparisonFunctionId);
	/**
	 * The query DSL select formatter treats the last three arguments as the function identifier,
	 * the connector (1 AND, 2 OR) to the next condition, and the grouping (1 begin, 2 end).
	 */
	void addShortWhereField(short data, String fieldName, short operator, short logicOp, int stringFunc, short comparisonFunctionId);
	void addBooleanWhereField(boolean data, String fieldName);
	/**
	 * In the query DSL select formatter this is an AND condition that column Deleted equals 0.
	 */
	void addNotDeletedWhereField();
	void addBooleanWhereField(boolean data, String fieldName, int logicOp, short and);
	void addIntWhereField(int data, String fieldName, short operator, short comparisonFunctionId);
	void addIntWhereField(int data, String fieldName, short operator, short logicOp, int stringFunc, short comparisonFunctionId);
	void addStringWhereField(String data, String fieldName);
	void addStringWhereField(String data, String fieldName, short operator, short comparisonFunctionId);
	void addStringWhereField(String data, String fieldName, short operator, short logicOp, int stringFunc, short comparisonFunctionId);
	/**
	 * The consumer fills a fresh select formatter, and that formatter's rendered statement becomes
	 * the list the field is compared against.
	 */
	void addStringInWhereField(Consumer<SqlSelectFormatter> selectQueryClausePopulator, String fieldName, short andOpcode, short notOpcode);
	void addStringInWhereField(Consumer<SqlSelectFormatter> selectQueryClausePopulator, String fieldName, short andOpcode, short notOpcode, int stringFunc, short templateStringFunction);
	void addColumnWhereField(String data, String fieldName, int stringFunc, short templateStringFunction);
	void addColumnWhereField(String data, String fieldName);
	void addColumnWhereField(String data, String fieldName, short operator, int logicOp, short and);
	void addClobEqualsWhereField(String data, String fieldName);
	void addIdWhereField(String data, String fieldName);
	void addIdWhereField(String data, String fieldName, short comparisonFunctionId);
	void addIdWhereField(String data, String fieldName, short operator, int logicOp, short comparisonFunctionId);
	/**
	 * The statement is wrapped as EXISTS (statement) and added as a single raw condition; the NOT
	 * EXISTS form below works the same way.
	 */
	void addExistsStatement(String statement);
	void addNotExistsStatement(String statement);
	void addDeletedNameWhereField(String name, String fieldName);
	void addTimestampWhereField(Timestamp data, String fieldName, short operator);
	void addTimestampWhereField(Timestamp data, String fieldName, short operator, int logicOp, short and);
	void addIdSetWhereField(Collection<String> idSet, String fieldName);
	void addIdSetWhereField(Collection<String> idSet2, String fieldName, int logicOp, short and);
	void addIdNotInSetWhereField(Collection<String> idSet, String fieldName);
	void addStringSetWhereField(Collection<String> stringSet, String fieldName);
	void addStringSetWhereField(Collection<String> stringSet, String fieldName, int stringFunc, short logicOp, short templateStringFunction);
	/**
	 * Each pair must match both columns at once. In the query DSL select formatter the
	 * alternatives are ORed together, and an empty collection adds no condition at all.
	 */
	void addIdTupleSetWhereField(Collection<Pair<String, String>> idTupleSet, String name, String name2);
	void addIdAndIntTupleSetWhereField(Collection<Pair<String, Integer>> idTupleSet, String name, String name2);
	void addIdTupleSetWhereField(Collection<List<String>> idTupleSet, List<String> idFieldNames);
	void addIntSetWhereField(Collection<Integer> idSet, String fieldName, int logicOp, short and);
	void addIntNotInSetWhereField(Collection<Integer> idSet, String fieldName);
	void addIsNullWhereField(String fieldName);
	void addIsNullWhereField(String fieldName, int logicalOp, short and);
	void addIsNotNullWhereField(String fieldName);
	void addIsNotNullWhereField(String fieldName, int notOpcode, short andOpcode);
	/**
	 * Adds a marker entry with no condition. It opens or closes a parenthesis around the
	 * conditions added between two markers.
	 */
	void addGroupingWhereField(short groupingOpcode, int logicOp);
	void addNotWhereField();
}
