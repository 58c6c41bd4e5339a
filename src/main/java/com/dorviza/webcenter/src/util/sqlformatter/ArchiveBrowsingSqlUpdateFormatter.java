/*
 * Rejects every statement-building and database-query call made through the SqlUpdateFormatter
 * contract, so that no insert, update or delete statement can be produced through an instance of
 * this type. Condition builders, field setters, statement getters and database queries all throw
 * WebCenterRemoteException tagged NO_EDITING_ALLOWED as their only action, without recording
 * anything first. Only clone and clear return normally. The class keeps no state, so there is no
 * call order to respect and any instance behaves exactly like any other.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.archive.ArchiveErrorTags;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Holds no instance fields, so every method's outcome depends only on which method is called and
 * never on earlier calls or on its arguments.
 */
public class ArchiveBrowsingSqlUpdateFormatter implements SqlUpdateFormatter {
	
	/**
	 * Builds a fresh instance instead of calling Object.clone, so no CloneNotSupportedException
	 * can arise; with no fields there is nothing to copy, and the copy rejects the same calls as
	 * the original.
	 */
	@Override
	public SqlUpdateFormatter clone() {
		return new ArchiveBrowsingSqlUpdateFormatter();
	}

	/**
	 * Left empty because there is nothing to reset; this is the one void method that returns
	 * normally, so code that clears a formatter between uses keeps running.
	 */
	@Override
	public void clear() {
	}

	/**
	 * WebCenterRemoteException must be unchecked, since this method declares no throws clause;
	 * callers are not forced by the compiler to catch it and it propagates until something does.
	 */
	@Override
	public void setView(String view) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Throws instead of answering false, so a caller that uses this check to decide whether to
	 * retry gets the exception rather than a "do not retry" result.
	 */
	@Override
	public boolean isDeadlocked(int errorCode) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * No default database type is ever returned; the short result is never produced.
	 */
	@Override
	public short getDBType() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * As with the type, there is no fallback charset, not even null or an empty string.
	 */
	@Override
	public String getDBCharset() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Rejected even though a result limit would only narrow what a statement returns.
	 */
	@Override
	public void specifyResultCountLimit(int limitCount) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Throws rather than reporting false, so cascade behaviour can't be inferred from this
	 * formatter.
	 */
	@Override
	public boolean isForceCascadeDelete() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Arguments are never inspected: a null field name, an unknown operator code or any data value
	 * all lead to the same exception, and the same holds for every where-clause builder below.
	 */
	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short logicOp, int stringFunc,
			short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);		

	}
	@Override
	public void addNotDeletedWhereField() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);		

	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName, int logicOp, short and) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);		
	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short logicOp, int stringFunc,
			short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addStringWhereField(String data, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short logicOp, int stringFunc,
			short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	/**
	 * The populator Consumer is never invoked, so no sub-select is built and any side effects
	 * inside the populator do not run.
	 */
	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> selectQueryClausePopulator, String fieldName, short andOpcode, short notOpcode) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> selectQueryClausePopulator, String fieldName,
			short andOpcode, short notOpcode, int stringFunc, short templateStringFunction) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Column-to-column comparisons are refused like value comparisons; the string function codes
	 * are ignored.
	 */
	@Override
	public void addColumnWhereField(String data, String fieldName, int stringFunc, short templateStringFunction) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addColumnWhereField(String data, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addColumnWhereField(String data, String fieldName, short operator, int logicOp, short and) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addClobEqualsWhereField(String data, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}
	
	@Override
	public void addIdWhereField(String data, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addIdWhereField(String data, String fieldName, short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIdWhereField(String data, String fieldName, short operator, int logicOp, short comparisonFunctionId) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	/**
	 * The statement text is not parsed or stored before the exception is thrown.
	 */
	@Override
	public void addExistsStatement(String statement) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addNotExistsStatement(String statement) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addDeletedNameWhereField(String name, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator, int logicOp, short and) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	/**
	 * The collection is never iterated, so an empty, null or very large set gives the same
	 * exception; this applies to all set-based builders here.
	 */
	@Override
	public void addIdSetWhereField(Collection<String> idSet, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIdSetWhereField(Collection<String> idSet2, String fieldName, int logicOp, short and) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIdNotInSetWhereField(Collection<String> idSet, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName, int stringFunc, short logicOp,
			short templateStringFunction) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	/**
	 * Tuple collections are likewise left unread, including any Pair elements they hold.
	 */
	@Override
	public void addIdTupleSetWhereField(Collection<Pair<String, String>> idTupleSet, String name, String name2) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIdAndIntTupleSetWhereField(Collection<Pair<String, Integer>> idTupleSet, String name,	String name2) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIdTupleSetWhereField(Collection<List<String>> idTupleSet, List<String> idFieldNames) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIntSetWhereField(Collection<Integer> idSet, String fieldName, int logicOp, short and) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIntNotInSetWhereField(Collection<Integer> idSet, String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);

	}

	@Override
	public void addIsNullWhereField(String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addIsNullWhereField(String fieldName, int logicalOp, short and) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName, int notOpcode, short andOpcode) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Grouping and negation markers are refused too, so no bracketed or negated condition can be
	 * opened either.
	 */
	@Override
	public void addGroupingWhereField(short groupingOpcode, int logicOp) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addNotWhereField() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Value assignments meant for insert or update statements are rejected from here on, each with
	 * the same tag as the where-clause builders.
	 */
	@Override
	public void addShortField(String fieldName, short data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addBooleanField(String fieldName, boolean data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addIntField(String fieldName, int data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addDoubleField(String fieldName, double data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * The byte array is not read or kept.
	 */
	@Override
	public void addPreparedByteArrayField(String fieldName, byte[] data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}
	
	/**
	 * The Clob is not read, so its content and position are left as the caller passed them.
	 */
	@Override
	public void addPreparedClobField(String fieldName, Clob data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addClobField(String fieldName, String data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * The isPlus flag is ignored along with the rest of the arguments.
	 */
	@Override
	public void addStringField(String fieldName, String data, boolean isPlus) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addBytesField(String fieldName, byte[] data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);	
	}

	@Override
	public void addIdField(String fieldName, String data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void addTimestampField(String fieldName, Timestamp data) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}
	
	/**
	 * The overload without a value is rejected the same way as the one taking a Timestamp.
	 */
	@Override
	public void addTimestampField(String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}
	
	/**
	 * Clearing a timestamp column counts as an edit and is refused.
	 */
	@Override
	public void nullifyTimestampField(String fieldName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Never returns a string, not even null or an empty one, so a caller can't mistake the result
	 * for an empty statement.
	 */
	@Override
	public String getInsertStatement() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Delete statements are refused with the same tag.
	 */
	@Override
	public String getDeleteStatement() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public String getUpdateStatement() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Throws rather than returning false, so a caller choosing between a prepared and a plain path
	 * stops here instead of falling through to either branch.
	 */
	@Override
	public boolean isPrepared() {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * Although SQLException is declared, the exception actually thrown is the unchecked
	 * WebCenterRemoteException; the PreparedStatement is left untouched and no parameters are
	 * bound.
	 */
	@Override
	public void linkPreparedData(PreparedStatement pStmt) throws SQLException {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	/**
	 * The concatenation helpers are refused as well, so no column expression is added.
	 */
	@Override
	public void hierarchicalBoardSimpleConcat(String tableAlias, String stringToConcatenate, String columnName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}

	@Override
	public void hierarchicalBoardComplexConcat(String subQueryAlias, String stringToConcatenate, String length, String columnName) {
		throw new WebCenterRemoteException(ArchiveErrorTags.NO_EDITING_ALLOWED);
	}
	
	/**
	 * The class has no instance fields, so its serialized form carries nothing beyond its type.
	 */
	private static final long serialVersionUID = 1L;

}
