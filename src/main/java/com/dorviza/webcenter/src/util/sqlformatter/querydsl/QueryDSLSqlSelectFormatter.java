/*
 * Collects the parts of one SELECT in lists and renders them only when text is asked for. Each
 * where call turns its arguments into a querydsl BooleanExpression and adds it with its connector
 * and grouping. At render time whereTokens flattens that list into tokens, and parseOr, parseAnd
 * and parseUnary rebuild a single predicate from them. buildQuery gives the view, hints, joins,
 * predicate, grouping, order, distinct and limit to a query from the database's factory for
 * getStatement. paged copies the formatter and lets the factory wrap the copy. The order and where
 * clause getters render their part alone on dedicated factory queries.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.sqlformatter.JoinField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidValueException;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLUnknownOperatorException;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.Hint;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.ASQLQueryFactory;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.LegacyOps;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.ACollectionWhereField.CollectionOperator;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.IDCollectionWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.IDWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.IntegerWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.TimestampWhereField;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.sql.RelationalPathBase;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.SQLTemplates;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Select formatter that builds its statement as a querydsl query of the database's legacy query
 * factory (see {@link DBType#legacyFactory()}), with values written as literals. Where fields
 * are joined as the legacy formatters join them: a field's connector (1 AND, 2 OR) joins it to
 * the next one, its grouping (1 begin, 2 end) opens or closes a parenthesis, and AND binds before
 * OR. Calls no querydsl query can express are refused with INVALID_OPERATION.
 */
public class QueryDSLSqlSelectFormatter implements SqlSelectFormatter {

	/**
	 * Connector code for OR. whereTokens treats any other connector value, including 1, as AND.
	 */
	private static final int OR = 2;
	/**
	 * Grouping codes. 0, and any other value, adds no parenthesis to a condition.
	 */
	private static final short BEGINGROUPING = 1;
	private static final short ENDGROUPING = 2;

	/** One entry of the where list: a condition, a grouping marker (expr null) or NOT (not set). */
	private record WhereEntry(BooleanExpression expr, int connector, short grouping, boolean not) {
	}

	/**
	 * The conditions are pairs of column names; buildQuery turns each pair into an equality in the
	 * ON clause.
	 */
	private record Join(String table, String alias, short joinType, List<Pair<String, String>> conditions) {
	}

	/**
	 * Selects the legacy factory, the deadlock codes, the DB type code, and whether paging needs
	 * an ORDER BY fallback.
	 */
	private final DBType dbType;
	private String view = "";
	/**
	 * setView and clear replace this list with an empty one, so a view set without hints never
	 * keeps the hints of an earlier view.
	 */
	private List<Hint> hints = new ArrayList<>();
	/**
	 * The order of entries matters, because each entry's connector is placed between it and the
	 * entry that follows.
	 */
	private List<WhereEntry> whereList = new ArrayList<>();
	private List<Expression<?>> resultFields = new ArrayList<>();
	private List<Expression<?>> groupByFields = new ArrayList<>();
	private List<OrderSpecifier<?>> orderByFields = new ArrayList<>();
	private List<Join> joins = new ArrayList<>();
	private boolean distinct;
	/**
	 * null means no row limit; otherwise the value is passed to query.limit when rendering.
	 */
	private Integer limit;

	public QueryDSLSqlSelectFormatter(DBType dbType) {
		this.dbType = dbType;
	}

	/**
	 * Copies every list, so adding to the copy or clearing it leaves this formatter unchanged. The
	 * records and querydsl expressions in the lists are shared but are never modified after they
	 * are created.
	 */
	private QueryDSLSqlSelectFormatter(QueryDSLSqlSelectFormatter other) {
		dbType = other.dbType;
		view = other.view;
		hints = new ArrayList<>(other.hints);
		whereList = new ArrayList<>(other.whereList);
		resultFields = new ArrayList<>(other.resultFields);
		groupByFields = new ArrayList<>(other.groupByFields);
		orderByFields = new ArrayList<>(other.orderByFields);
		joins = new ArrayList<>(other.joins);
		distinct = other.distinct;
		limit = other.limit;
	}

	@Override
	public SqlSelectFormatter clone() {
		// Builds the copy through the copy constructor, so the copied lists are separate from this
		// formatter's lists.
		return new QueryDSLSqlSelectFormatter(this);
	}

	/**
	 * Asked for on every call rather than stored. All SQL that differs between databases goes
	 * through this factory.
	 */
	private ASQLQueryFactory<?> factory() {
		return dbType.legacyFactory();
	}

	private static WebCenterRemoteException unsupported(String call) {
		return new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, call + " is not supported by the query DSL formatter");
	}

	@Override
	public void clear() {
		// dbType is final and survives clear, so a cleared formatter still renders for the same
		// database.
		view = "";
		hints = new ArrayList<>();
		whereList.clear();
		resultFields.clear();
		groupByFields.clear();
		orderByFields.clear();
		joins.clear();
		distinct = false;
		limit = null;
	}

	@Override
	public void clearResultFields() {
		resultFields.clear();
	}

	@Override
	public void clearOrderByFields() {
		orderByFields.clear();
	}

	@Override
	public void setView(String view) {
		this.view = view;
		hints = new ArrayList<>();
	}

	@Override
	public void setViewWithHint(String viewName, List<Hint> hints) {
		this.view = viewName;
		// Stores a copy, so later changes to the caller's list do not reach this formatter.
		this.hints = new ArrayList<>(hints);
	}

	/** 0 for SQL Server, 1 for Oracle. */
	@Override
	public short getDBType() {
		// Any DBType other than ORACLE reports 0.
		return (short) (dbType == DBType.ORACLE ? 1 : 0);
	}

	@Override
	public String getDBCharset() {
		return "local";
	}

	@Override
	public boolean isDeadlocked(int errorCode) {
		return factory().isDeadlockErrorCode(errorCode);
	}

	// ---- where fields

	private void addCondition(BooleanExpression expr, int connector, short grouping) {
		// Stores a plain condition with not false. The connector joins this condition to the next
		// entry, not to the previous one.
		whereList.add(new WhereEntry(expr, connector, grouping, false));
	}

	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short funcIdentifier) {
		// The shorter overloads default to connector 1 (AND) and grouping 0 (none).
		addShortWhereField(data, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short funcIdentifier, int connector, short grouping) {
		// The short value widens to int, so a short condition is built exactly like an int
		// condition.
		addIntWhereField(data, fieldName, operator, funcIdentifier, connector, grouping);
	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName) {
		addBooleanWhereField(data, fieldName, 1, (short) 0);
	}

	@Override
	public void addNotDeletedWhereField() {
		addBooleanWhereField(false, "Deleted");
	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName, int connector, short grouping) {
		// Stores the boolean as 1 or 0, with operator 1 and no function (-1). For example,
		// addNotDeletedWhereField compares Deleted with 0.
		addIntWhereField(data ? 1 : 0, fieldName, (short) 1, (short) -1, connector, grouping);
	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short funcIdentifier) {
		addIntWhereField(data, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short funcIdentifier, int connector, short grouping) {
		// IntegerWhereField also receives the connector and grouping, but only its condition is
		// kept here. The formatter stores the connector and grouping itself in the where entry.
		IntegerWhereField field = new IntegerWhereField(data, fieldName, operator, funcIdentifier, connector, grouping);
		addCondition(field.getCondition(), connector, grouping);
	}

	@Override
	public void addStringWhereField(String data, String fieldName) {
		addStringWhereField(data, fieldName, (short) 1, (short) -1);
	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short funcIdentifier) {
		addStringWhereField(data, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short funcIdentifier, int connector, short grouping) {
		// The string condition, including its function handling, is built by the database's
		// factory.
		addCondition(factory().getStringWhereField(data, fieldName, operator, funcIdentifier, connector, grouping).getCondition(),
				connector, grouping);
	}

	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> populator, String fieldName, short operator, short funcIdentifier) {
		addStringInWhereField(populator, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	/**
	 * The populator fills a select formatter of the same database; its statement becomes the
	 * list of an IN (operator 9) or NOT IN (operator 13) condition.
	 */
	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> populator, String fieldName, short operator, short funcIdentifier,
			int connector, short grouping) {
		// The subquery uses the same database type, so its text matches this statement's dialect.
		QueryDSLSqlSelectFormatter sub = new QueryDSLSqlSelectFormatter(dbType);
		populator.accept(sub);
		// The subquery's whole rendered statement, with any order and limit it was given, is
		// passed as the data string of a normal string condition.
		addStringWhereField(sub.getStatement(), fieldName, operator, funcIdentifier, connector, grouping);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName, int connector, short grouping) {
		// Operator 1 maps to equality in the switch below.
		addColumnWhereField(data, fieldName, (short) 1, connector, grouping);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName) {
		addColumnWhereField(data, fieldName, 1, (short) 0);
	}

	/** Compares two columns; the codes are those of FormatterWhereField.ColumnOperators. */
	@Override
	public void addColumnWhereField(String data, String fieldName, short operator, int connector, short grouping) {
		// Unknown operator codes throw before anything is added, so the where list is left
		// unchanged.
		Ops op = switch (operator) {
		case 1 -> Ops.EQ;
		case 2 -> Ops.NE;
		case 3 -> Ops.LT;
		case 4 -> Ops.GT;
		case 5 -> Ops.GOE;
		case 6 -> Ops.LOE;
		default -> throw new WCRSQLUnknownOperatorException("ColumnOperator", operator);
		};
		// Both sides become column paths; a name such as "a.col" keeps "a" as its parent path.
		addCondition(Expressions.booleanOperation(op, FieldUtil.toStringpath(fieldName), FieldUtil.toStringpath(data)), connector, grouping);
	}

	@Override
	public void addClobEqualsWhereField(String data, String fieldName) {
		// The data is a constant, which is written as a literal because buildQuery turns literals
		// on. This condition always uses AND and no grouping.
		addCondition(Expressions.booleanOperation(LegacyOps.CLOB_EQUALS, FieldUtil.toStringpath(fieldName), Expressions.constant(data)), 1,
				(short) 0);
	}

	@Override
	public void addIdWhereField(String data, String fieldName) {
		addIdWhereField(data, fieldName, (short) 1);
	}

	@Override
	public void addIdWhereField(String data, String fieldName, short operator) {
		addIdWhereField(data, fieldName, operator, 1, (short) 0);
	}

	@Override
	public void addIdWhereField(String data, String fieldName, short operator, int connector, short grouping) {
		// Like the int case, the field object only supplies the condition; the connector and
		// grouping are stored in the where entry.
		addCondition(new IDWhereField(data, fieldName, operator, connector, grouping).getCondition(), connector, grouping);
	}

	@Override
	public void addStatementWhereField(String statement) {
		addStatementWhereField(statement, 1, (short) 0);
	}

	/** The statement is used as written, as one condition. */
	@Override
	public void addStatementWhereField(String statement, int connector, short grouping) {
		addCondition(Expressions.booleanTemplate(statement), connector, grouping);
	}

	@Override
	public void addExistsStatement(String statement) {
		addStatementWhereField("EXISTS (" + statement + ")");
	}

	@Override
	public void addNotExistsStatement(String statement) {
		addStatementWhereField("NOT EXISTS (" + statement + ")");
	}

	@Override
	public void addDeletedNameWhereField(String name, String fieldName) {
		// The factory builds this condition. It is always joined with AND and has no grouping.
		addCondition(factory().getDeletedNameWhereField(name, fieldName).getCondition(), 1, (short) 0);
	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator) {
		addTimestampWhereField(data, fieldName, operator, 1, (short) 0);
	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator, int connector, short grouping) {
		addCondition(new TimestampWhereField(data, fieldName, operator, connector, grouping).getCondition(), connector, grouping);
	}

	@Override
	public void addIdSetWhereField(Collection<String> idSet, String fieldName) {
		addIdSetWhereField(idSet, fieldName, 1, (short) 0);
	}

	@Override
	public void addIdSetWhereField(Collection<String> idSet, String fieldName, int connector, short grouping) {
		// An IN condition over the ids; addIdNotInSetWhereField below uses NOT_IN with the default
		// connector and grouping.
		addCondition(new IDCollectionWhereField(idSet, fieldName, CollectionOperator.IN, connector, grouping).getCondition(), connector,
				grouping);
	}

	@Override
	public void addIdNotInSetWhereField(Collection<String> idSet, String fieldName) {
		addCondition(new IDCollectionWhereField(idSet, fieldName, CollectionOperator.NOT_IN, 1, (short) 0).getCondition(), 1, (short) 0);
	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName) {
		addStringSetWhereField(stringSet, fieldName, 1, (short) 0, (short) -1);
	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName, int connector, short grouping, short funcIdentifier) {
		// Uses the factory because the string comparison and the function identifier depend on the
		// database.
		addCondition(factory().getStringCollectionWhereField(stringSet, fieldName, CollectionOperator.IN, funcIdentifier, connector, grouping)
				.getCondition(), connector, grouping);
	}

	@Override
	public void addIdTupleSetWhereField(Collection<Pair<String, String>> idTupleSet, String name, String name2) {
		// Each pair becomes a two-value tuple for the general tuple method. For example, ("a","1")
		// with names X and Y gives X = 'a' AND Y = '1'.
		List<List<String>> tuples = new ArrayList<>();
		for (Pair<String, String> pair : idTupleSet) {
			tuples.add(List.of(pair.getLeft(), pair.getRight()));
		}
		addIdTupleSetWhereField(tuples, List.of(name, name2));
	}

	@Override
	public void addIdAndIntTupleSetWhereField(Collection<Pair<String, Integer>> idTupleSet, String name, String name2) {
		List<Predicate> alternatives = new ArrayList<>();
		for (Pair<String, Integer> pair : idTupleSet) {
			// The id is compared as a string path and the int as an Integer number path, so the
			// int is not written as a quoted value.
			alternatives.add(FieldUtil.toStringpath(name).eq(pair.getLeft())
					.and(FieldUtil.toPath(name2, (parent, property) -> Expressions.numberPath(Integer.class, parent, property))
							.eq(pair.getRight())));
		}
		addTupleAlternatives(alternatives);
	}

	/** Rows whose columns match one of the tuples. */
	@Override
	public void addIdTupleSetWhereField(Collection<List<String>> idTupleSet, List<String> idFieldNames) {
		List<Predicate> alternatives = new ArrayList<>();
		for (List<String> tuple : idTupleSet) {
			List<Predicate> conditions = new ArrayList<>();
			// A tuple with fewer values than there are field names throws
			// IndexOutOfBoundsException. Values beyond the field names are ignored.
			for (int i = 0; i < idFieldNames.size(); i++) {
				conditions.add(FieldUtil.toStringpath(idFieldNames.get(i)).eq(tuple.get(i)));
			}
			alternatives.add(ExpressionUtils.allOf(conditions));
		}
		addTupleAlternatives(alternatives);
	}

	private void addTupleAlternatives(List<Predicate> alternatives) {
		// An empty collection adds no entry, so the rows are not restricted, rather than adding a
		// condition that matches nothing. Two tuples give (X='a' AND Y='b') OR (X='c' AND Y='d').
		if (!alternatives.isEmpty()) {
			addCondition(Expressions.asBoolean(ExpressionUtils.anyOf(alternatives)), 1, (short) 0);
		}
	}

	@Override
	public void addIntSetWhereField(Collection<Integer> intSet, String fieldName, int connector, short grouping) {
		addCondition(FieldUtil.toPath(fieldName, (parent, property) -> Expressions.numberPath(Integer.class, parent, property)).in(intSet),
				connector, grouping);
	}

	@Override
	public void addIntNotInSetWhereField(Collection<Integer> intSet, String fieldName) {
		addCondition(FieldUtil.toPath(fieldName, (parent, property) -> Expressions.numberPath(Integer.class, parent, property)).notIn(intSet),
				1, (short) 0);
	}

	@Override
	public void addIsNullWhereField(String fieldName) {
		addIsNullWhereField(fieldName, 1, (short) 0);
	}

	@Override
	public void addIsNullWhereField(String fieldName, int connector, short grouping) {
		addCondition(FieldUtil.toStringpath(fieldName).isNull(), connector, grouping);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName) {
		addIsNotNullWhereField(fieldName, 1, (short) 0);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName, int connector, short grouping) {
		addCondition(FieldUtil.toStringpath(fieldName).isNotNull(), connector, grouping);
	}

	@Override
	public void addGroupingWhereField(short grouping, int connector) {
		// The marker has no condition. In whereTokens an end marker becomes ")"; any other marker
		// becomes "(" and its connector is not used.
		whereList.add(new WhereEntry(null, connector, grouping, false));
	}

	@Override
	public void addNotWhereField() {
		// Its connector is never emitted, because whereTokens moves on after NOT without setting a
		// pending connector.
		whereList.add(new WhereEntry(null, 1, (short) 0, true));
	}

	// ---- joining the where list

	/** Tokens: a BooleanExpression, "(", ")", "NOT", "AND" or "OR". */
	private List<Object> whereTokens() {
		List<Object> tokens = new ArrayList<>();
		// The pending connector of the previous entry. It is written only when another entry
		// follows, so the last connector in the list is dropped.
		String connector = null;
		for (WhereEntry entry : whereList) {
			// An end marker replaces the pending connector instead of emitting it. For example,
			// A(OR), begin, B(AND), C, end(AND), D gives A OR ( B AND C ) AND D.
			if (entry.expr() == null && !entry.not() && entry.grouping() == ENDGROUPING) {
				tokens.add(")");
				connector = entry.connector() == OR ? "OR" : "AND";
				continue;
			}
			if (connector != null) {
				tokens.add(connector);
			}
			connector = null;
			// NOT follows the pending connector and comes before the next operand. It sets no
			// connector of its own.
			if (entry.not()) {
				tokens.add("NOT");
				continue;
			}
			if (entry.expr() == null) {
				tokens.add("(");
				continue;
			}
			// A condition can also open or close a parenthesis on its own grouping, without a
			// separate marker entry.
			if (entry.grouping() == BEGINGROUPING) {
				tokens.add("(");
			}
			tokens.add(entry.expr());
			if (entry.grouping() == ENDGROUPING) {
				tokens.add(")");
			}
			connector = entry.connector() == OR ? "OR" : "AND";
		}
		return tokens;
	}

	/** null without where fields */
	Predicate wherePredicate() {
		List<Object> tokens = whereTokens();
		// With no tokens there is no where clause; buildQuery and getWhereClause both test for
		// this null.
		if (tokens.isEmpty()) {
			return null;
		}
		int[] pos = { 0 };
		Predicate result = parseOr(tokens, pos);
		// Tokens left over mean a ")" had no matching "(". The error reports the first unparsed
		// token.
		if (pos[0] != tokens.size()) {
			throw new WCRSQLInvalidValueException("where", tokens.get(pos[0]), "Query with missing Begin Grouping");
		}
		return result;
	}

	/**
	 * OR has the lowest precedence and groups from the left, so A AND B OR C becomes (A AND B) OR
	 * C.
	 */
	private Predicate parseOr(List<Object> tokens, int[] pos) {
		Predicate left = parseAnd(tokens, pos);
		while (pos[0] < tokens.size() && "OR".equals(tokens.get(pos[0]))) {
			pos[0]++;
			left = ExpressionUtils.or(left, parseAnd(tokens, pos));
		}
		return left;
	}

	private Predicate parseAnd(List<Object> tokens, int[] pos) {
		Predicate left = parseUnary(tokens, pos);
		while (pos[0] < tokens.size() && "AND".equals(tokens.get(pos[0]))) {
			pos[0]++;
			left = ExpressionUtils.and(left, parseUnary(tokens, pos));
		}
		return left;
	}

	/**
	 * NOT applies only to the next operand, so NOT A AND B becomes (NOT A) AND B.
	 */
	private Predicate parseUnary(List<Object> tokens, int[] pos) {
		if (pos[0] >= tokens.size()) {
			// This is reached when the tokens end after NOT, after "(", or after a connector.
			throw new WCRSQLInvalidValueException("where", null, "Incomplete where clause");
		}
		Object token = tokens.get(pos[0]++);
		if ("NOT".equals(token)) {
			return ExpressionUtils.predicate(Ops.NOT, parseUnary(tokens, pos));
		}
		if ("(".equals(token)) {
			Predicate inner = parseOr(tokens, pos);
			if (pos[0] >= tokens.size() || !")".equals(tokens.get(pos[0]))) {
				throw new WCRSQLInvalidValueException("where", null, "Query with missing End Grouping");
			}
			pos[0]++;
			// WRAPPED keeps the group's parentheses in the rendered SQL.
			return ExpressionUtils.predicate(Ops.WRAPPED, inner);
		}
		if (token instanceof Predicate predicate) {
			return predicate;
		}
		// A stray AND, OR or ")" ends up here. For example, an empty group "( )" reaches ")" where
		// an operand is expected.
		throw new WCRSQLInvalidValueException("where", token, "Unexpected token in where clause");
	}

	// ---- result, group and order fields

	private static Expression<?> functionOf(String value, short function) {
		// -1 writes the text as given, so it can be an expression such as "COUNT(x)". 2 and 4
		// treat the text as a column. Every other identifier throws.
		return switch (function) {
		case -1 -> Expressions.template(Object.class, value);
		case 2 -> FieldUtil.toStringpath(value).length();
		case 4 -> FieldUtil.toStringpath(value).upper();
		default -> throw new WCRSQLInvalidValueException(value, function, "Unsupported function identifier " + function);
		};
	}

	@Override
	public void deprecatedAddTotalItemsResultField() {
		// The COUNT(*) OVER() window gives every row the total row count under the alias
		// TotalItems.
		resultFields.add(ExpressionUtils.as(Expressions.template(Long.class, "COUNT(*) OVER()"), "TotalItems"));
	}

	/** TO_CHAR reads a text column as a string where the database needs it. */
	@Override
	public void deprecatedAddResultField(String columnName, ResultFieldFunction function) {
		// The result column is aliased by its own column name, so readers can find it under that
		// name.
		resultFields.add(ExpressionUtils.as(
				Expressions.stringOperation(LegacyOps.LEGACY_TO_CHAR, FieldUtil.toStringpath(columnName)), columnName));
	}

	@Override
	public void addResultField(String value) {
		addResultField(value, (short) -1, null);
	}

	@Override
	public void addResultField(String value, String alias) {
		addResultField(value, (short) -1, alias);
	}

	@Override
	public void addResultField(String value, short function) {
		addResultField(value, function, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addResultField(String value, short function, String alias) {
		// An unsupported function throws here, before anything is added to the result list.
		Expression<Object> expr = (Expression<Object>) functionOf(value, function);
		resultFields.add(alias == null ? expr : ExpressionUtils.as(expr, alias));
	}

	@Override
	public void addGroupByField(String field) {
		// The text is written as given, like a result field with function -1.
		groupByFields.add(Expressions.template(Object.class, field));
	}

	@Override
	public void addOrderByField(String value) {
		addOrderByField(value, Order.ASCENDING);
	}

	@Override
	public void addOrderByField(String value, short order) {
		addOrderByField(value, (short) -1, order);
	}

	/** The value wrapped in function funcIdentifier (-1 none), in the given order. */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addOrderByField(String value, short funcIdentifier, short order) {
		// The raw OrderSpecifier is used because functionOf returns an untyped expression.
		orderByFields.add(new OrderSpecifier(direction(order), functionOf(value, funcIdentifier)));
	}

	private static com.querydsl.core.types.Order direction(short order) {
		// Any value other than Order.DESCENDING sorts ascending.
		return order == Order.DESCENDING ? com.querydsl.core.types.Order.DESC : com.querydsl.core.types.Order.ASC;
	}

	/** Rows whose value equals matchValue sort as 1, the others as 0, in the given order. */
	@Override
	@SuppressWarnings("unchecked")
	public void addOrderByCase(String value, short order, short funcIdentifier, String matchValue) {
		StringExpression column = Expressions.asString((Expression<String>) functionOf(value, funcIdentifier));
		// For example, value Status, match Open and DESCENDING give CASE WHEN Status = 'Open' THEN
		// 1 ELSE 0 END DESC, which lists Open rows first.
		orderByFields.add(new OrderSpecifier<Integer>(direction(order),
				new CaseBuilder().when(column.eq(matchValue)).then(1).otherwise(0)));
	}

	/** Rows whose value lies after the timestamp come first. */
	@Override
	public void addOrderByTimestampCase(String value, Timestamp timestamp) {
		// Builds the condition with operator 4. The connector and grouping passed to the field are
		// not used here.
		BooleanExpression after = new TimestampWhereField(timestamp, value, (short) 4, 1, (short) 0).getCondition();
		// Matching rows get 0 and sort ascending, so they come before all other rows.
		orderByFields.add(new CaseBuilder().when(after).then(0).otherwise(1).asc());
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addDescendingWithNullsLastOrderByField(String value) {
		orderByFields.add(new OrderSpecifier(com.querydsl.core.types.Order.DESC, functionOf(value, (short) -1), OrderSpecifier.NullHandling.NullsLast));
	}

	@Override
	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/** At most limitCount rows; 0 or less removes the limit. */
	@Override
	public void specifyResultCountLimit(int limitCount) {
		limit = limitCount > 0 ? Integer.valueOf(limitCount) : null;
	}

	@Override
	public void setTop(int topNumber) {
		// Unlike specifyResultCountLimit this does not check the number, so setTop(0) stores a
		// limit of 0.
		limit = Integer.valueOf(topNumber);
	}

	@Override
	public void addJoin(String table, String alias, String left, String right, short joinType) {
		List<Pair<String, String>> conditions = new ArrayList<>();
		conditions.add(new Pair<>(left, right));
		addJoin(table, alias, joinType, conditions);
	}

	/** joinType is one of JoinField.JOIN_INNER, JOIN_LEFT, JOIN_RIGHT; the pairs are equated and joined with AND. */
	@Override
	public void addJoin(String table, String alias, short joinType, List<Pair<String, String>> joinConditions) {
		joins.add(new Join(table, alias, joinType, new ArrayList<>(joinConditions)));
	}

	// ---- rendering

	String getView() {
		return view;
	}

	private static RelationalPathBase<Object> table(String table, String alias) {
		// The alias, or the table name when there is no alias, becomes the path's variable, with
		// an empty schema.
		return new RelationalPathBase<>(Object.class, alias == null ? table : alias, "", table);
	}

	private SQLQuery<SQLTemplates> buildQuery(boolean withOrderBy) {
		SQLQuery<SQLTemplates> query = factory().createQuery();
		// The values are written into the SQL text, because getStatement returns only text and no
		// parameter list.
		query.setUseLiterals(true);
		if (resultFields.isEmpty()) {
			// With no result fields the statement selects *.
			query.select(Expressions.template(Object.class, "*"));
		} else {
			query.select(resultFields.toArray(new Expression<?>[0]));
		}
		query.from(table(view, null));
		if (!hints.isEmpty()) {
			factory().addFromHints(query, hints);
		}
		for (Join join : joins) {
			RelationalPathBase<Object> target = table(join.table(), join.alias());
			// Any join type other than LEFT or RIGHT becomes an inner join.
			switch (join.joinType()) {
			case JoinField.JOIN_LEFT -> query.leftJoin(target);
			case JoinField.JOIN_RIGHT -> query.rightJoin(target);
			default -> query.innerJoin(target);
			}
			List<Predicate> on = new ArrayList<>();
			for (Pair<String, String> condition : join.conditions()) {
				on.add(Expressions.booleanOperation(Ops.EQ, FieldUtil.toStringpath(condition.getLeft()),
						FieldUtil.toStringpath(condition.getRight())));
			}
			query.on(on.toArray(new Predicate[0]));
		}
		// This can throw for unbalanced groups, so a faulty where list fails when the statement is
		// rendered, not when entries are added.
		Predicate where = wherePredicate();
		if (where != null) {
			query.where(where);
		}
		if (!groupByFields.isEmpty()) {
			query.groupBy(groupByFields.toArray(new Expression<?>[0]));
		}
		if (withOrderBy && !orderByFields.isEmpty()) {
			query.orderBy(orderByFields.toArray(new OrderSpecifier<?>[0]));
		}
		if (distinct) {
			query.distinct();
		}
		if (limit != null) {
			query.limit(limit);
		}
		return query;
	}

	@Override
	public String getStatement() {
		return buildQuery(true).getSQL().getSQL();
	}

	@Override
	public String getOrderByClause() {
		// Returns "" with no order fields rather than asking the factory.
		if (orderByFields.isEmpty()) {
			return "";
		}
		// The factory's dedicated query renders only the ORDER BY part, and the result is trimmed.
		SQLQuery<SQLTemplates> query = factory().createQueryForGetOrderByClause();
		query.orderBy(orderByFields.toArray(new OrderSpecifier<?>[0]));
		return query.getSQL().getSQL().trim();
	}

	/** The where conditions without the WHERE keyword. */
	@Override
	public String getWhereClause() {
		Predicate where = wherePredicate();
		if (where == null) {
			return "";
		}
		// The same approach as the order clause: a dedicated factory query renders only the
		// conditions.
		SQLQuery<SQLTemplates> query = factory().createQueryForGetWhereClause();
		query.where(where);
		return query.getSQL().getSQL().trim();
	}

	/**
	 * The rows after the first begin ones, up to row end, paged by the database's factory. The
	 * paged statement is ordered outside, so the inner one carries no ORDER BY.
	 */
	private String paged(boolean distinct, int begin, int end, boolean includeWith) {
		// The copy carries every part except the order fields. The call's distinct value replaces
		// this formatter's own value only in the copy.
		QueryDSLSqlSelectFormatter inner = new QueryDSLSqlSelectFormatter(this);
		inner.distinct = distinct;
		inner.orderByFields.clear();
		// The order clause is rendered from this formatter, which keeps its order fields.
		String orderBy = getOrderByClause();
		if (orderBy.isEmpty() && dbType != DBType.ORACLE) {
			// Without order fields on a database other than Oracle, the factory still gets an
			// ORDER BY; (SELECT NULL) sets no particular row order.
			orderBy = "ORDER BY (SELECT NULL)";
		}
		return factory().constructPagingQuery(inner, orderBy, begin, end, includeWith);
	}

	@Override
	public String getPagedStatement(int page, int pageSize) {
		return getPagedStatement(page, pageSize, distinct);
	}

	/** Page number page (from 0) of pageSize rows. */
	@Override
	public String getPagedStatement(int page, int pageSize, boolean distinct) {
		// Page 2 of size 10 gives begin 20 and end 30. Very large pages can overflow the int
		// arithmetic.
		return paged(distinct, page * pageSize, page * pageSize + pageSize, true);
	}

	@Override
	public String getIndexedPagedStatement(int begin, int end) {
		return getIndexedPagedStatement(begin, end, true);
	}

	/** A negative begin gives all rows. */
	@Override
	public String getIndexedPagedStatement(int begin, int end, boolean includeWith) {
		if (begin < 0) {
			// With a negative begin the full statement is returned, with its own order and limit;
			// end is not used.
			return getStatement();
		}
		return paged(distinct, begin, end, includeWith);
	}

	// ---- calls a querydsl query cannot express

	@Override
	public String makeRecursiveCte(String cteTable, String fieldName, String initField, String substituteField, String joinField,
			boolean refSelfJoin) {
		// This and the calls below always throw INVALID_OPERATION and change nothing.
		throw unsupported("makeRecursiveCte");
	}

	@Override
	public void addDeprecatedSubstringJoin(String table, String alias, String field, int stringPos, int length, String value,
			short joinType) {
		throw unsupported("addDeprecatedSubstringJoin");
	}

	@Override
	public String getSubClauseStatement() {
		throw unsupported("getSubClauseStatement");
	}

	@Override
	public String getWithColsStatement(String fields, String orderBy, String subClause, int startRecord, int endRecord) {
		throw unsupported("getWithColsStatement");
	}

	@Override
	public String getWithColsStatement(String resultFields, String fields, String orderBy, String subClause, int startRecord, int endRecord) {
		throw unsupported("getWithColsStatement");
	}
}
