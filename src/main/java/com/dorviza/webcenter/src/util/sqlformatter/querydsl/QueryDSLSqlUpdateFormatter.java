/*
 * Collects column values and where conditions, then turns them into INSERT, UPDATE or DELETE text
 * with literal values when asked. Each add field call appends a Column to an ordered list. Each
 * statement getter builds a new QueryDSL clause from the legacy factory of dbType and replays that
 * list onto it. The view, the where conditions and the database questions are all forwarded to one
 * inner select formatter. Its view names the table, and its predicate limits updates and deletes.
 * The view is read only when a statement is built, so setView may come before or after the columns
 * are added; addIdField is the one call that also reads it at call time.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.FromField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.insertupdate.IDField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.LegacyOps;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.DateTimeExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Update formatter that builds INSERT, UPDATE and DELETE statements with the database's legacy
 * query factory (see {@link DBType#legacyFactory()}), with values written as literals. The view
 * and where fields are kept by a {@link QueryDSLSqlSelectFormatter}, so both formatters join
 * conditions alike. Nothing is bound to a prepared statement; calls that would need it, and the
 * hierarchical concatenations, are refused with INVALID_OPERATION.
 */
public class QueryDSLSqlUpdateFormatter implements SqlUpdateFormatter {

	private static final long serialVersionUID = 1L;

	/** One column and the value written to it. */
	private record Column(Path<?> path, Expression<?> value, boolean inInsert) {
	}

	/**
	 * Supplies the legacy query factory for every statement and for the id probe in addIdField.
	 */
	private final DBType dbType;
	/**
	 * Holds the view and all where conditions, and answers the database type, charset and deadlock
	 * questions, so this class keeps no copy of them.
	 */
	private final QueryDSLSqlSelectFormatter where;
	/**
	 * Columns in the order they were added. Adding the same field twice gives two entries, because
	 * nothing here merges or replaces them.
	 */
	private List<Column> columns = new ArrayList<>();
	/**
	 * Row limit for DELETE only; null means no LIMIT is rendered.
	 */
	private Integer limit;

	public QueryDSLSqlUpdateFormatter(DBType dbType) {
		this.dbType = dbType;
		this.where = new QueryDSLSqlSelectFormatter(dbType);
	}

	/**
	 * Deep enough that later calls on the copy leave the original alone: the select formatter is
	 * cloned and the column list is a new list. The Column records inside it are shared, which
	 * works because records cannot be reassigned.
	 */
	private QueryDSLSqlUpdateFormatter(QueryDSLSqlUpdateFormatter other) {
		dbType = other.dbType;
		where = (QueryDSLSqlSelectFormatter) other.where.clone();
		columns = new ArrayList<>(other.columns);
		limit = other.limit;
	}

	@Override
	public SqlUpdateFormatter clone() {
		return new QueryDSLSqlUpdateFormatter(this);
	}

	/**
	 * Returns rather than throws, so each caller writes throw unsupported(...) and the compiler
	 * sees the method end there.
	 */
	private static WebCenterRemoteException unsupported(String call) {
		return new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, call + " is not supported by the query DSL formatter");
	}

	/**
	 * Resets columns, limit and the view and conditions held by the select formatter. dbType
	 * stays, so the instance can be reused for another statement on the same database.
	 */
	@Override
	public void clear() {
		where.clear();
		columns.clear();
		limit = null;
	}

	@Override
	public void setView(String view) {
		where.setView(view);
	}

	@Override
	public short getDBType() {
		return where.getDBType();
	}

	@Override
	public String getDBCharset() {
		return where.getDBCharset();
	}

	@Override
	public boolean isDeadlocked(int errorCode) {
		return where.isDeadlocked(errorCode);
	}

	// ---- columns

	private <T> void set(String fieldName, Path<T> path, Expression<T> value) {
		// Every typed field is written by both INSERT and UPDATE. Path and value share the type T,
		// so a mismatched pair fails at compile time, which the later cast in write depends on.
		columns.add(new Column(path, value, true));
	}

	@Override
	public void addShortField(String fieldName, short value) {
		set(fieldName, Expressions.numberPath(Short.class, fieldName), Expressions.constant(value));
	}

	@Override
	public void addBooleanField(String fieldName, boolean value) {
		// Booleans are stored as short columns: true becomes 1 and false becomes 0.
		addShortField(fieldName, (short) (value ? 1 : 0));
	}

	@Override
	public void addIntField(String fieldName, int value) {
		set(fieldName, Expressions.numberPath(Integer.class, fieldName), Expressions.constant(value));
	}

	@Override
	public void addDoubleField(String fieldName, double value) {
		set(fieldName, Expressions.numberPath(Double.class, fieldName), Expressions.constant(value));
	}

	@Override
	public void addClobField(String fieldName, String value) {
		// CLOB text is written as an ordinary string literal, never upper-cased, since no prepared
		// binding exists here.
		addStringField(fieldName, value, false);
	}

	/** A null value writes NULL; toUpper writes the value in upper case. */
	@Override
	public void addStringField(String fieldName, String value, boolean toUpper) {
		// A null value becomes a typed NULL expression instead of a constant, and upper-casing is
		// skipped, since there is nothing to convert.
		if (value == null) {
			columns.add(new Column(Expressions.stringPath(fieldName), Expressions.nullExpression(String.class), true));
			return;
		}
		set(fieldName, Expressions.stringPath(fieldName), Expressions.constant(toUpper ? value.toUpperCase() : value));
	}

	@Override
	public void addBytesField(String fieldName, byte[] value) {
		set(fieldName, Expressions.path(byte[].class, fieldName), Expressions.constant(value));
	}

	/** An empty id is left out of an insert and written as NULL by an update. */
	@Override
	public void addIdField(String fieldName, String value) {
		// Whether the id belongs in an INSERT is left to IDField. It is applied to a throwaway
		// insert clause, and only whether that clause stayed empty is used; the probe is never
		// rendered.
		IDField field = new IDField(fieldName, value);
		SQLInsertClause probe = dbType.legacyFactory().createInsertQuery(new FromField(where.getView()));
		field.addToInsert(probe);
		// If the probe is non-empty the value is kept trimmed, so " ab " is written as 'ab'. If it
		// is empty, INSERT skips the column and UPDATE sets it to NULL.
		boolean inInsert = !probe.isEmpty();
		columns.add(new Column(Expressions.stringPath(fieldName),
				inInsert ? Expressions.constant(value.trim()) : Expressions.nullExpression(String.class), inInsert));
	}

	@Override
	public void addTimestampField(String fieldName, Timestamp value) {
		// A null timestamp is routed to nullifyTimestampField, so it is written as NULL and not
		// wrapped in the conversion operation.
		if (value == null) {
			nullifyTimestampField(fieldName);
			return;
		}
		set(fieldName, Expressions.dateTimePath(Timestamp.class, fieldName),
				Expressions.dateTimeOperation(Timestamp.class, LegacyOps.TO_TIMESTAMP_FOR_UPDATEINSERT, Expressions.constant(value)));
	}

	/** The database's current time. */
	@Override
	public void addTimestampField(String fieldName) {
		set(fieldName, Expressions.dateTimePath(Timestamp.class, fieldName), DateTimeExpression.currentTimestamp(Timestamp.class));
	}

	@Override
	public void nullifyTimestampField(String fieldName) {
		// Unlike the id case, this NULL is written by INSERT as well as UPDATE.
		columns.add(new Column(Expressions.dateTimePath(Timestamp.class, fieldName), Expressions.nullExpression(Timestamp.class), true));
	}

	// ---- statements

	private FromField from() {
		// Built again on each call, from the view current at that moment.
		return new FromField(where.getView());
	}

	@SuppressWarnings("unchecked")
	private static <T> void write(StoreClause<?> clause, Path<T> path, Expression<?> value) {
		// Column keeps its value as Expression<?>, which loses the link to the path's type. This
		// cast restores it, and it relies on every Column having been built with a value of the
		// path's own type.
		clause.set(path, (Expression<? extends T>) value);
	}

	@Override
	public String getInsertStatement() {
		// A fresh clause is built on each call, so calling the getter twice gives the same text
		// instead of doubled columns.
		SQLInsertClause insert = dbType.legacyFactory().createInsertQuery(from());
		// Literal mode puts every constant inline in the SQL text, which is why isPrepared can
		// report false.
		insert.setUseLiterals(true);
		for (Column column : columns) {
			// Columns marked out of the insert, which only addIdField creates, are skipped. Where
			// conditions and the limit play no part in an INSERT.
			if (column.inInsert()) {
				write(insert, column.path(), column.value());
			}
		}
		// Only the first SQL entry is taken, since a single non-batched clause is built here.
		return insert.getSQL().get(0).getSQL();
	}

	@Override
	public String getUpdateStatement() {
		SQLUpdateClause update = dbType.legacyFactory().createUpdateQuery(from());
		update.setUseLiterals(true);
		for (Column column : columns) {
			// All columns are written, including ids left out of the insert, which are set to NULL
			// here.
			write(update, column.path(), column.value());
		}
		Predicate predicate = where.wherePredicate();
		// With no where conditions the UPDATE carries no WHERE clause and so matches every row of
		// the view.
		if (predicate != null) {
			update.where(predicate);
		}
		return update.getSQL().get(0).getSQL();
	}

	@Override
	public String getDeleteStatement() {
		// Columns are ignored; only the view, the where predicate and the limit shape a DELETE.
		SQLDeleteClause delete = dbType.legacyFactory().createDeleteClause(from());
		delete.setUseLiterals(true);
		Predicate predicate = where.wherePredicate();
		if (predicate != null) {
			delete.where(predicate);
		}
		if (limit != null) {
			delete.limit(limit);
		}
		return delete.getSQL().get(0).getSQL();
	}

	/** At most limitCount rows are deleted; 0 or less removes the limit. */
	@Override
	public void specifyResultCountLimit(int limitCount) {
		// Example: 5 stores 5, while 0 or -3 stores null, so the next DELETE has no LIMIT.
		limit = limitCount > 0 ? Integer.valueOf(limitCount) : null;
	}

	@Override
	public boolean isForceCascadeDelete() {
		// Never reports forced cascade deletion; only the row delete itself is produced.
		return false;
	}

	/** Values are written as literals, so nothing is bound. */
	@Override
	public boolean isPrepared() {
		return false;
	}

	/**
	 * Does nothing on purpose, because all values are already literals in the SQL text.
	 */
	@Override
	public void linkPreparedData(PreparedStatement pstmt) {
	}

	@Override
	public void addPreparedByteArrayField(String fieldName, byte[] value) {
		// Prepared fields cannot work with literal rendering, so they fail with INVALID_OPERATION
		// instead of being silently dropped.
		throw unsupported("addPreparedByteArrayField");
	}

	@Override
	public void addPreparedClobField(String fieldName, Clob value) {
		throw unsupported("addPreparedClobField");
	}

	@Override
	public void hierarchicalBoardSimpleConcat(String fieldName, String stringConstant, String columnName) {
		// Both hierarchical concatenations are refused with INVALID_OPERATION.
		throw unsupported("hierarchicalBoardSimpleConcat");
	}

	@Override
	public void hierarchicalBoardComplexConcat(String fieldName, String stringConstant, String lengthKey, String columnName) {
		throw unsupported("hierarchicalBoardComplexConcat");
	}

	// ---- where fields, kept by the select formatter

	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short comparisonFunctionId) {
		where.addShortWhereField(data, fieldName, operator, comparisonFunctionId);
	}

	/**
	 * This where-field method and every one below it forward their arguments unchanged to the
	 * select formatter. Their conditions then reach UPDATE and DELETE through wherePredicate,
	 * joined the same way a SELECT would join them.
	 */
	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short logicOp, int stringFunc, short comparisonFunctionId) {
		where.addShortWhereField(data, fieldName, operator, logicOp, stringFunc, comparisonFunctionId);
	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName) {
		where.addBooleanWhereField(data, fieldName);
	}

	/**
	 * The not-deleted filter comes from the select formatter, so deletes and updates skip the same
	 * rows a query would.
	 */
	@Override
	public void addNotDeletedWhereField() {
		where.addNotDeletedWhereField();
	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName, int logicOp, short and) {
		where.addBooleanWhereField(data, fieldName, logicOp, and);
	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short comparisonFunctionId) {
		where.addIntWhereField(data, fieldName, operator, comparisonFunctionId);
	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short logicOp, int stringFunc, short comparisonFunctionId) {
		where.addIntWhereField(data, fieldName, operator, logicOp, stringFunc, comparisonFunctionId);
	}

	@Override
	public void addStringWhereField(String data, String fieldName) {
		where.addStringWhereField(data, fieldName);
	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short comparisonFunctionId) {
		where.addStringWhereField(data, fieldName, operator, comparisonFunctionId);
	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short logicOp, int stringFunc, short comparisonFunctionId) {
		where.addStringWhereField(data, fieldName, operator, logicOp, stringFunc, comparisonFunctionId);
	}

	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> selectQueryClausePopulator, String fieldName, short andOpcode, short notOpcode) {
		where.addStringInWhereField(selectQueryClausePopulator, fieldName, andOpcode, notOpcode);
	}

	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> selectQueryClausePopulator, String fieldName, short andOpcode, short notOpcode, int stringFunc, short templateStringFunction) {
		where.addStringInWhereField(selectQueryClausePopulator, fieldName, andOpcode, notOpcode, stringFunc, templateStringFunction);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName, int stringFunc, short templateStringFunction) {
		where.addColumnWhereField(data, fieldName, stringFunc, templateStringFunction);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName) {
		where.addColumnWhereField(data, fieldName);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName, short operator, int logicOp, short and) {
		where.addColumnWhereField(data, fieldName, operator, logicOp, and);
	}

	@Override
	public void addClobEqualsWhereField(String data, String fieldName) {
		where.addClobEqualsWhereField(data, fieldName);
	}

	@Override
	public void addIdWhereField(String data, String fieldName) {
		where.addIdWhereField(data, fieldName);
	}

	@Override
	public void addIdWhereField(String data, String fieldName, short comparisonFunctionId) {
		where.addIdWhereField(data, fieldName, comparisonFunctionId);
	}

	@Override
	public void addIdWhereField(String data, String fieldName, short operator, int logicOp, short comparisonFunctionId) {
		where.addIdWhereField(data, fieldName, operator, logicOp, comparisonFunctionId);
	}

	/**
	 * The statement text is handed to the select formatter as given; this class neither parses nor
	 * checks it.
	 */
	@Override
	public void addExistsStatement(String statement) {
		where.addExistsStatement(statement);
	}

	@Override
	public void addNotExistsStatement(String statement) {
		where.addNotExistsStatement(statement);
	}

	@Override
	public void addDeletedNameWhereField(String name, String fieldName) {
		where.addDeletedNameWhereField(name, fieldName);
	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator) {
		where.addTimestampWhereField(data, fieldName, operator);
	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator, int logicOp, short and) {
		where.addTimestampWhereField(data, fieldName, operator, logicOp, and);
	}

	/**
	 * Set conditions go to the select formatter, which decides how an empty collection is
	 * rendered.
	 */
	@Override
	public void addIdSetWhereField(Collection<String> idSet, String fieldName) {
		where.addIdSetWhereField(idSet, fieldName);
	}

	@Override
	public void addIdSetWhereField(Collection<String> idSet2, String fieldName, int logicOp, short and) {
		where.addIdSetWhereField(idSet2, fieldName, logicOp, and);
	}

	@Override
	public void addIdNotInSetWhereField(Collection<String> idSet, String fieldName) {
		where.addIdNotInSetWhereField(idSet, fieldName);
	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName) {
		where.addStringSetWhereField(stringSet, fieldName);
	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName, int stringFunc, short logicOp, short templateStringFunction) {
		where.addStringSetWhereField(stringSet, fieldName, stringFunc, logicOp, templateStringFunction);
	}

	@Override
	public void addIdTupleSetWhereField(Collection<Pair<String, String>> idTupleSet, String name, String name2) {
		where.addIdTupleSetWhereField(idTupleSet, name, name2);
	}

	@Override
	public void addIdAndIntTupleSetWhereField(Collection<Pair<String, Integer>> idTupleSet, String name, String name2) {
		where.addIdAndIntTupleSetWhereField(idTupleSet, name, name2);
	}

	/**
	 * Each inner list is paired with idFieldNames by the select formatter; no length check is made
	 * here.
	 */
	@Override
	public void addIdTupleSetWhereField(Collection<List<String>> idTupleSet, List<String> idFieldNames) {
		where.addIdTupleSetWhereField(idTupleSet, idFieldNames);
	}

	@Override
	public void addIntSetWhereField(Collection<Integer> idSet, String fieldName, int logicOp, short and) {
		where.addIntSetWhereField(idSet, fieldName, logicOp, and);
	}

	@Override
	public void addIntNotInSetWhereField(Collection<Integer> idSet, String fieldName) {
		where.addIntNotInSetWhereField(idSet, fieldName);
	}

	@Override
	public void addIsNullWhereField(String fieldName) {
		where.addIsNullWhereField(fieldName);
	}

	@Override
	public void addIsNullWhereField(String fieldName, int logicalOp, short and) {
		where.addIsNullWhereField(fieldName, logicalOp, and);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName) {
		where.addIsNotNullWhereField(fieldName);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName, int notOpcode, short andOpcode) {
		where.addIsNotNullWhereField(fieldName, notOpcode, andOpcode);
	}

	/**
	 * Grouping markers are stored in call order with the other conditions, so an opening and its
	 * closing call must wrap the fields they group.
	 */
	@Override
	public void addGroupingWhereField(short groupingOpcode, int logicOp) {
		where.addGroupingWhereField(groupingOpcode, logicOp);
	}

	/**
	 * Negation is also recorded in the select formatter's ordered condition list, so where this
	 * call falls among the other where calls decides what it negates.
	 */
	@Override
	public void addNotWhereField() {
		where.addNotWhereField();
	}
}
