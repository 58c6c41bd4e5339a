/*
 * Contract for building a SQL SELECT statement step by step. Callers add result fields, joins,
 * where statements, grouping and ordering, then render the statement in full, paged, index-paged
 * or WITH-column form, or render only its where, order-by or sub-clause parts. clone is narrowed
 * to return this type, so a configured formatter can be copied and varied without a cast.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.Hint;

import java.sql.Timestamp;
import java.util.List;

public interface SqlSelectFormatter extends SqlFormatter, Cloneable {
	/**
	 * These short codes (0 ascending, 1 descending) are the values for the order argument of
	 * addOrderByField. As a class nested in an interface, Order is implicitly public and static.
	 */
	class Order {
		public static final short ASCENDING = 0;
		public static final short DESCENDING = 1;
	}

	/**
	 * Each constant exposes its short code through the public final field code. TO_CHAR is the
	 * only constant and carries 20.
	 */
	public static enum ResultFieldFunction {
		TO_CHAR((short) 20);
		public final short code;

		private ResultFieldFunction(short code) {
			this.code = code;
		}
	}

	@Override
	void clear();

	void clearResultFields();

	void clearOrderByFields();

	@Deprecated
	void deprecatedAddTotalItemsResultField();

	@Deprecated
	void deprecatedAddResultField(String columnName, ResultFieldFunction function);

	void addResultField(String value);

	void addResultField(String value, String alias);

	void addResultField(String value, short function);

	void addResultField(String value, short function, String alias);

	void addGroupByField(String field);

	void addOrderByField(String value);

	void addOrderByCase(String value, short caseNumber, short caseValue, String orderType);

	void addOrderByTimestampCase(String value, Timestamp timestamp);

	void addOrderByField(String value, short order);

	void addOrderByField(String value, short order, short nulls);

	@Deprecated
	void addDescendingWithNullsLastOrderByField(String value);

	public String getOrderByClause();

	public String getWhereClause();

	String getStatement();

	public String getPagedStatement(int begin, int maxResults, boolean distinct);

	public String getIndexedPagedStatement(int begin, int maxResults);

	public String getIndexedPagedStatement(int begin, int maxResults, boolean cannotUseIndices);

	public String getPagedStatement(int begin, int maxResults);

	void setDistinct(boolean distinct);

	void addJoin(String table, String alias, String left, String right, short joinCondition);

	void addJoin(String table, String alias, short operator, List<Pair<String, String>> joinConditions);

	String makeRecursiveCte(String cteTable, String FieldName, String initField, String substituteField,
			String joinField, boolean refSelfJoin);

	/**
	 * Cloneable only marks the type, so each implementation has to supply the copy itself. The
	 * narrowed return type lets callers use the result directly as a SqlSelectFormatter.
	 */
	SqlSelectFormatter clone();

	@Deprecated
	void addDeprecatedSubstringJoin(String table, String alias, String field, int stringPos, int length,
			String value, short joinCondition);


	void setViewWithHint(String viewName, List<Hint> hints);

	void specifyResultCountLimit(int limitCount);

	void setTop(int topNumber);

	void addStatementWhereField(String statement);

	void addStatementWhereField(String statement, int connector, short grouping);

	String getSubClauseStatement();

	String getWithColsStatement(String fields, String orderBy, String subClause, int startRecord, int endRecord);

	String getWithColsStatement(String resultFields, String fields, String orderBy, String subClause, int startRecord, int endRecord);
}
